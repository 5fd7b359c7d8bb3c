package unnamed;

// Marks the classes that follow the player's state; it has no members.
public interface PlayerCallback {
}
