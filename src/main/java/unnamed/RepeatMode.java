/*
 * Three repeat settings as plain constants carrying no extra data.
 */
package unnamed;

public enum RepeatMode {

    REPEAT_OFF,
    REPEAT_ONE,
    REPEAT_ALL

}
