import javax.microedition.lcdui.Graphics;

public class Car
{
    public Car rival;
    public SelectScreen owner;
    public int position;
    public boolean isPlayer;
    public boolean frozen;
    public boolean highlighted;
    public boolean showFlag;
    public boolean isReady;
    public boolean isCrossed;
    public boolean lapFlag;
    public int lane;
    public int lapTime;
    public int totalDistance;
    public int penaltyTime;
    public String name;

    public Car(int ringLeft, int ringRight, BoxingCanvas canvas) {}
    public void run() {}
    public void initCar() {}
    public void loadCar() {}
    public void finishInit() {}
    public void setDirection(int direction) {}
    public void resetForRace() {}
    public void prepareStart() {}
    public void stopEngine() {}
    public void update(long dt) {}
    public void updateAi(long dt) {}
    public void idle(long dt) {}
    public void onKey(int held, int pressed) {}
    public void draw(Graphics g, int x, int y) {}
    public void drawGlow(Graphics g, int x, int y) {}
    public boolean isAhead() { return false; }
    public boolean isBehind() { return false; }
    public boolean isLeading() { return false; }
    public boolean isDone() { return false; }
    public boolean hasCrossed() { return false; }
    public void setPosition(int position) {}
    public int getX() { return 0; }
    public int distanceTo(Car other) { return 0; }
    public int getTrackLength() { return 1; }
    public int getDistance() { return 0; }
    public int getPeakDistance() { return 0; }
    public int getMaxSpeed() { return 1; }
    public int getSpeed() { return 0; }
    public int getPeakSpeed() { return 0; }
    public boolean isBoosting() { return false; }
    public boolean isMoving() { return false; }
    public int getDrag() { return 0; }
    public int getStat(int row, int col) { return 0; }
    public void fillRanking(int[][] ranking) {}
    public void playAnimation(int id) {}
    public int getFlashOffsetX() { return 0; }
    public int getFlashOffsetY() { return 0; }
}
