/**
 * Holds one light particle's position and age. The two-argument form adds random drift steps from
 * -6 to 5 per axis; the other keeps drift at zero and ignores kind.
 */
final class Particle {
  int posX;
  int posY;
  int age;
  int drift;
  int driftX;
  int driftY;

  public Particle(int x, int y, byte kind) {
    this.posX = x;
    this.posY = y;
    this.age = 0;
    this.driftY = 0;
    this.driftX = 0;
  }

  public Particle(int x, int y) {
    this.posX = x;
    this.posY = y;
    this.age = 0;
    this.drift = 0;
    this.driftX = (BubbleColors.random.nextInt(12) - 6);
    this.driftY = (BubbleColors.random.nextInt(12) - 6);
  }
}
