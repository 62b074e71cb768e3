/**
 * Holds five public setting fields and has no methods of its own.
 */
public final class Settings {
    public short timeout;
    public byte count;
    public byte weight;
    public byte speed;
    public byte mode;

}
