/**
 * Abstract base that only holds public state for a game object: position, speed, size, health,
 * power, facing, timer, type codes and a raw byte array, all read and written directly.
 */
public abstract class Entity {

    public byte kind;
    public int x;
    public int y;
    public int speedX;
    public int speedY;
    public int width;
    public int height;
    public short health;
    public short maxPower;
    public boolean facingLeft;
    public byte[] data;
    public int timer;
    public short power;
    public short animEnd;
    public byte speed;
    public short maxHealth;
    public byte type;
}
