import javax.microedition.lcdui.Graphics;

/**
 * A boxer in the ring.
 * Positions are 16.16 fixed point x in ring coordinates, times are ms, and health and stamina are
 * kept internally in 1/1000 units.
 */
public class Car
{
    /** Punch kinds, also the rows of the statistics (texts 60-65). */
    private static final int JAB = 0;
    private static final int CROSS = 1;
    private static final int HOOK = 2;
    private static final int UPPERCUT = 3;
    private static final int BODY = 4;
    private static final int HAYMAKER = 5;
    /** Per kind: reach in px (distance between the two boxers). */
    private static final int[] REACH = { 80, 72, 62, 54, 60, 68 };
    /** Per kind: ms from the start of the punch to the impact, at speed 50. */
    private static final int[] WINDUP = { 130, 190, 230, 270, 210, 430 };
    /** Per kind: ms from the impact back to the guard, at speed 50. */
    private static final int[] RECOVER = { 170, 230, 270, 310, 250, 450 };
    /** Per kind: damage at strength 50 against resistance 50. */
    private static final int[] DAMAGE = { 12, 22, 30, 38, 18, 60 };
    /** Per kind: stamina spent. */
    private static final int[] COST = { 25, 45, 55, 65, 45, 110 };
    /** Per kind: the key (keys 5, 3, 1, 9, 7, #). */
    private static final int[] KEYS = { 0x1020, 8, 2, 512, 128, 1024 };
    /** Per kind: the boxer sprite of the punch. */
    private static final int[] PUNCH_SPRITES = { 16, 17, 81, 82, 83, 84 };

    /** Actions; the action is also the pose the screen reads (4 = hit: drawn in front). */
    private static final int IDLE = 0;
    private static final int WALK = 1;
    private static final int GUARD = 2;
    private static final int DUCK = 3;
    private static final int HIT = 4;
    private static final int PUNCH = 5;
    private static final int FALL = 6;
    private static final int DOWN = 7;
    private static final int GETUP = 8;
    private static final int WIN = 9;
    private static final int LOSE = 10;
    /** Per action: sprite (a punch uses PUNCH_SPRITES), frame count and ms per frame of the loops. */
    private static final int[] POSE_SPRITES = { 0, 13, 14, 15, 129, 16, 130, 130, 146, 147, 145 };
    private static final int[] POSE_FRAMES = { 2, 4, 1, 1, 2, 3, 3, 3, 3, 2, 2 };
    private static final int[] POSE_MS = { 400, 120, 100, 100, 100, 100, 100, 100, 100, 300, 500 };
    /** Shared sprites (one copy, drawn for both boxers): shadow, punch swoosh, block spark. */
    private static final int SHADOW_SPRITE = 157;
    private static final int SWOOSH_SPRITE = 158;
    private static final int SPARK_SPRITE = 159;

    /** Closest the two boxers can stand, px. */
    private static final int GAP = 44;
    private static final int FALL_MS = 700;
    private static final int GETUP_MS = 600;
    /** Knockdowns in one round that stop the fight. */
    private static final int STOPPAGE_KNOCKDOWNS = 3;

    public Car rival;
    public SelectScreen owner;
    /** 16.16 x in the ring. */
    public int position;
    public boolean isPlayer;
    /** Set by the screen outside the fighting states: no moves, no punches landing. */
    public boolean frozen;
    /** Just hit: the screen draws the hit flash and stops the clock until the flash ends. */
    public boolean justHit;
    /** Dazed (health below a quarter): the screen draws its flag sprite over the boxer. */
    public boolean dazed;
    /** Stopped (three knockdowns in a round): this boxer loses. */
    public boolean isStopped;
    /** Set by the screen when the player won the get-up aim game. */
    public boolean wonGetUpGame;
    /** Tutorial partner: the player has done what the current step asks. */
    public boolean tutorialStepDone;
    /** Current action, read by the screen for the draw order. */
    public int pose;
    /** Round score: damage taken this round plus 150 per knockdown; lower wins the round. */
    public int roundScore;
    /** Knockdowns suffered in this fight (results page, text 52). */
    public int knockdowns;
    /** Tutorial partner: ms left of the "wrong move" message. */
    public int wrongMoveTime;
    public String name;

    private BoxingCanvas canvas;
    private int ringLeft;
    private int ringRight;
    private int dir;
    /** Stats: [0] health, [1] stamina, [2] strength, [3] speed, [4] resistance. */
    private int[] stats;
    private int hpMax;
    private int hp;
    private int hpPeak;
    private int stMax;
    private int st;
    private int stPeak;
    private int[] landed = new int[6];
    private int[] thrown = new int[6];
    private int knockdownsRound;

    private int action;
    private int actionTime;
    private int actionLength;
    private int animTime;
    private int punchKind;
    private int punchWindup;
    private int punchPower;
    private boolean punchResolved;
    private int blockTime;
    private int getUpAt;
    private int flashX;
    private int flashY;

    /** Controls, from the keys (player) or from updateAi. */
    private int moveDir;
    private boolean wantGuard;
    private boolean wantDuck;
    private int queued = -1;
    private int queuedAge;
    private int prevHeld = -1;
    private int thinkTime;
    private boolean punchSeen;
    private boolean dodging;

    /** Tutorial: what the player did, read and cleared by the partner. */
    private int lastThrown = -1;
    private int lastLanded = -1;
    private int sinceJabLanded = 100000;
    private int backDist;
    private int checkedStep = -1;
    private int stepTime;

    public Car(int ringLeft, int ringRight, BoxingCanvas canvas) {
        this.ringLeft = ringLeft;
        this.ringRight = ringRight;
        this.canvas = canvas;
        this.dir = 1;
    }

    /**
     * Picks who this boxer is: career boxer and the chosen opponent in a career, the two chosen boxers
     * in an exhibition, a fixed pair in the tutorial.
     */
    public void pickBoxer() {
        this.stats = new int[5];
        if (this.canvas.isTutorial()) {
            int[] tutorial = this.isPlayer ? new int[] { 700, 700, 50, 50, 50 } : new int[] { 600, 600, 35, 35, 40 };
            System.arraycopy(tutorial, 0, this.stats, 0, 5);
            this.name = this.isPlayer ? this.canvas.careerName : this.canvas.textLine(87);
        } else if (this.isPlayer && this.canvas.isCareer()) {
            System.arraycopy(this.canvas.careerStats, 0, this.stats, 0, 5);
            this.name = this.canvas.careerName;
        } else {
            int index = this.isPlayer ? this.canvas.playerChoice : this.canvas.opponentChoice;
            System.arraycopy(ResourceFile.boxerStats[index], 0, this.stats, 0, 5);
            this.name = ResourceFile.nameTable[index][1];
            // The boost TradeScreen shows for career opponents in the upper divisions
            if (!this.isPlayer && this.canvas.isCareer() && this.canvas.careerDivision >= 2) {
                for (int i = 0; i < 5; i++) {
                    int cap = i < 2 ? 1000 : 100;
                    this.stats[i] = Math.min(this.stats[i] + cap / 10, cap);
                }
            }
        }
        this.hpMax = 300 + this.stats[0] * 7 / 10;
        this.stMax = 300 + this.stats[1] * 7 / 10;
        this.refill();
    }

    /** Full health and stamina. */
    public void refill() {
        this.hp = this.hpPeak = this.hpMax * 1000;
        this.st = this.stPeak = this.stMax * 1000;
    }

    /** Clears this fight's statistics. */
    public void clearFightStats() {
        for (int i = 0; i < 6; i++) {
            this.landed[i] = 0;
            this.thrown[i] = 0;
        }
        this.knockdowns = 0;
        this.knockdownsRound = 0;
        this.roundScore = 0;
        this.isStopped = false;
        this.wonGetUpGame = false;
        this.tutorialStepDone = false;
        this.wrongMoveTime = 0;
        this.checkedStep = -1;
    }

    /** Back to the guard, no pending actions. */
    public void backToGuard() {
        this.setAction(IDLE, 0);
        this.justHit = false;
        this.dazed = false;
        this.prevHeld = -1;
        this.clearControls();
    }

    public void setDirection(int direction) {
        this.dir = direction;
    }

    public void resetForFight() {
        this.backToGuard();
    }

    /** A round starts: the corner restores the recoverable health and stamina. */
    public void startRound() {
        this.hp = this.hpPeak;
        this.hpPeak += (this.hpMax * 1000 - this.hpPeak) / 3;
        this.stPeak += (this.stMax * 1000 - this.stPeak) / 2;
        this.st = this.stPeak;
        this.knockdownsRound = 0;
        this.roundScore = 0;
        this.backToGuard();
    }

    /** The bell: whatever the boxer was doing ends; a boxer on the floor is saved by it. */
    public void onBell() {
        if (this.isKnockedDown()) {
            this.hp = this.hpPeak * 3 / 5;
        }
        this.backToGuard();
    }

    public void update(long dt) {
        int ms = (int) dt;
        this.animTime += ms;
        this.actionTime += ms;
        if (this.justHit && this.owner.isFlashDone()) {
            this.justHit = false;
        }
        if (this.blockTime > 0) {
            this.blockTime -= ms;
        }
        if (this.queued >= 0) {
            this.queuedAge += ms;
            if (this.queuedAge > 300) {
                this.queued = -1;
            }
        }
        if (this.sinceJabLanded < 100000) {
            this.sinceJabLanded += ms;
        }
        switch (this.action) {
            case PUNCH:
                if (!this.punchResolved && this.actionTime >= this.punchWindup) {
                    this.punchResolved = true;
                    if (!this.frozen) {
                        this.resolvePunch();
                    }
                }
                if (this.actionTime >= this.actionLength) {
                    this.setAction(IDLE, 0);
                }
                break;
            case HIT:
            case GETUP:
                if (this.actionTime >= this.actionLength) {
                    this.setAction(IDLE, 0);
                }
                break;
            case FALL:
                if (this.actionTime >= FALL_MS) {
                    this.setAction(DOWN, 0);
                }
                break;
            case DOWN:
                if (this.wonGetUpGame || !this.isPlayer && this.getUpAt >= 0 && this.actionTime >= this.getUpAt) {
                    this.standUp();
                }
                break;
            default:
                break;
        }
        this.wonGetUpGame = false;
        if (this.action <= DUCK) {
            if (this.frozen) {
                this.setAction(IDLE, 0);
            } else {
                this.applyControls(ms);
            }
        }
        this.recover(ms);
        this.pose = this.action;
        this.dazed = this.action <= PUNCH && this.hp < this.hpMax * 250;
    }

    /** The computer boxer decides what to do, by its stats. */
    public void updateAi(long dt) {
        if (this.canvas.isTutorial()) {
            this.checkTutorial((int) dt);
        }
        this.thinkTime -= (int) dt;
        int speed = this.stats[3];
        Car r = this.rival;
        int dist = this.distanceTo(r);
        // Each punch of the player is seen coming (or not) once, by speed
        if (r.action != PUNCH || r.punchResolved) {
            this.punchSeen = false;
        } else if (!this.punchSeen && !this.frozen && this.action <= DUCK) {
            this.punchSeen = true;
            if (dist <= REACH[r.punchKind] + 8 && BoxingCanvas.randomRange(0, 99) < 15 + speed / 2) {
                this.thinkTime = 0;
                this.dodging = true;
            }
        }
        if (this.frozen || this.action > DUCK || this.thinkTime > 0) {
            return;
        }
        this.thinkTime = 600 - speed * 3 + BoxingCanvas.randomRange(0, 400);
        this.clearControls();
        int tired = this.st / 10 / this.stMax;
        // Defend against a punch on its way
        boolean dodge = this.dodging;
        this.dodging = false;
        if (dodge && r.action == PUNCH && !r.punchResolved) {
            int kind = r.punchKind;
            if (kind == UPPERCUT || kind == BODY) {
                this.moveDir = -this.dir;
            } else if (kind == HAYMAKER || BoxingCanvas.randomRange(0, 2) == 0) {
                this.wantDuck = true;
            } else {
                this.wantGuard = true;
            }
            this.thinkTime = 350;
            return;
        }
        // Worn out: back away and get the breath back
        if (tired < 20 && dist < 120) {
            this.moveDir = -this.dir;
            this.wantGuard = BoxingCanvas.randomRange(0, 1) == 0;
            this.thinkTime += 200;
            return;
        }
        if (dist > REACH[JAB]) {
            this.moveDir = this.dir;
            return;
        }
        int aggression = 10 + this.stats[2] / 5 + tired / 10;
        if (BoxingCanvas.randomRange(0, 99) < aggression) {
            int kind = this.chooseKind(dist);
            if (kind < 0) {
                this.moveDir = this.dir;
            } else {
                this.queue(kind);
            }
            return;
        }
        switch (BoxingCanvas.randomRange(0, 3)) {
            case 0:
                this.moveDir = -this.dir;
                break;
            case 1:
                this.wantGuard = true;
                break;
            case 2:
                this.moveDir = this.dir;
                break;
            default:
                break;
        }
    }

    /** Tutorial partner before the last step: stands still, watches the player. */
    public void idle(long dt) {
        this.clearControls();
        this.checkTutorial((int) dt);
    }

    /** The player's keys: held is BoxingCanvas's held-key mask; punches go on the key going down. */
    public void onKey(int held, int pressed) {
        int down = held & ~this.prevHeld;
        this.prevHeld = held;
        for (int kind = 0; kind < 6; kind++) {
            if ((down & KEYS[kind]) != 0) {
                this.queue(kind);
            }
        }
        this.moveDir = (held & 0x8010) != 0 ? -1 : (held & 0x10040) != 0 ? 1 : 0;
        this.wantGuard = (held & 0x2004) != 0;
        this.wantDuck = !this.wantGuard && (held & 0x4100) != 0;
    }

    public void draw(Graphics g, int x, int y) {
        SpriteBank bank = this.canvas.spriteBank;
        boolean flip = this.dir < 0;
        bank.drawSprite(g, SHADOW_SPRITE, 0, x, y, flip, false);
        int sprite = this.action == PUNCH ? PUNCH_SPRITES[this.punchKind] : POSE_SPRITES[this.action];
        bank.drawSprite(g, sprite, this.frame(), x, y, flip, !this.isPlayer);
    }

    /** Effects behind the bodies: the swoosh of a punch, the spark of a blocked one. */
    public void drawEffects(Graphics g, int x, int y) {
        SpriteBank bank = this.canvas.spriteBank;
        boolean flip = this.dir < 0;
        if (this.action == PUNCH) {
            bank.drawSprite(g, SWOOSH_SPRITE, this.frame(), x + this.dir * REACH[this.punchKind] / 2,
                    y + this.headY(this.punchKind), flip, false);
        }
        if (this.blockTime > 0) {
            bank.drawSprite(g, SPARK_SPRITE, this.blockTime > 100 ? 0 : 1, x + this.dir * 12, y + this.headY(JAB),
                    flip, false);
        }
    }

    /** Throwing a punch: drawn on top, with the effects. */
    public boolean isPunching() {
        return this.action == PUNCH;
    }

    /** On the floor. */
    public boolean isFloored() {
        return this.isKnockedDown();
    }

    /** On the feet. */
    public boolean isOnFeet() {
        return !this.isKnockedDown();
    }

    /** Knocked down: falling or on the floor. */
    public boolean isKnockedDown() {
        return this.action == FALL || this.action == DOWN;
    }

    /** The fall is over: the count may start. */
    public boolean isLyingDown() {
        return this.action == DOWN;
    }

    public void setPosition(int position) {
        this.position = Math.max(this.ringLeft, Math.min(this.ringRight, position));
    }

    public int getX() {
        return this.position >> 16;
    }

    public int distanceTo(Car other) {
        return Math.abs(this.getX() - other.getX());
    }

    public int getMaxHealth() {
        return this.hpMax;
    }

    public int getHealth() {
        return this.hp / 1000;
    }

    public int getPeakHealth() {
        return this.hpPeak / 1000;
    }

    public int getMaxStamina() {
        return this.stMax;
    }

    public int getStamina() {
        return this.st / 1000;
    }

    public int getPeakStamina() {
        return this.stPeak / 1000;
    }

    /** Exhausted: punches lose their power, the stamina bar blinks. */
    public boolean isExhausted() {
        return this.st < this.stMax * 250;
    }

    /** Busy in an action that must end before the round can. */
    public boolean isBusy() {
        return this.action == PUNCH || this.action == HIT || this.action == FALL || this.action == GETUP;
    }

    /**
     * 16.16 pull of the get-up aim game: 0.2 plus 0.12 per knockdown of the fight plus 0.4 times the
     * share of health lost for good, less 0.2 times resistance/100; between 0.1 and 0.9.
     */
    public int getAimPull() {
        int drag = 13107 + this.knockdowns * 7864;
        drag += (int) ((long) 26214 * (this.hpMax * 1000 - this.hpPeak) / (this.hpMax * 1000));
        drag -= this.stats[4] * 131;
        return Math.max(6554, Math.min(58982, drag));
    }

    /** As TradeScreen's record: col 0 landed, 1 thrown, 4 % landed. */
    public int getStat(int row, int col) {
        int total = this.thrown[row];
        int won = this.landed[row];
        switch (col) {
            case 0:
                return won;
            case 1:
                return total;
            case 4:
                return total == 0 ? 0 : won * 100 / total;
            default:
                return -1;
        }
    }

    public void fillPunchRecords(int[][] ranking) {
        for (int i = 0; i < 6; i++) {
            ranking[i][0] = this.landed[i];
            ranking[i][1] = this.thrown[i];
        }
    }

    /** 23 = celebrate the win, 24 = the loser's pose (a knocked out boxer stays down). */
    public void playAnimation(int id) {
        this.clearControls();
        this.justHit = false;
        if (id == 23) {
            this.setAction(WIN, 0);
        } else if (id == 24 && !this.isKnockedDown()) {
            this.setAction(LOSE, 0);
        }
    }

    public int getFlashOffsetX() {
        return this.flashX;
    }

    public int getFlashOffsetY() {
        return this.flashY;
    }

    private void setAction(int newAction, int length) {
        if (this.action != newAction || newAction == PUNCH || newAction == HIT) {
            this.actionTime = 0;
            this.animTime = 0;
        }
        this.action = newAction;
        this.actionLength = length;
    }

    private void clearControls() {
        this.moveDir = 0;
        this.wantGuard = false;
        this.wantDuck = false;
        this.queued = -1;
    }

    private void queue(int kind) {
        this.queued = kind;
        this.queuedAge = 0;
    }

    /** ms of an action at this boxer's speed: 1.0 at 50, 0.6 at 100, 1.4 at 0. */
    private int timed(int ms) {
        return ms * (180 - this.stats[3]) / 130;
    }

    /** y of the impact relative to the floor line: head, or body for body blows. */
    private int headY(int kind) {
        int h = this.canvas.spriteBank.spriteHeight(0, 0);
        if (h <= 0) {
            h = 80;
        }
        return kind == BODY ? -h / 2 : -h * 4 / 5;
    }

    private int frame() {
        int frames = POSE_FRAMES[this.action];
        switch (this.action) {
            case PUNCH:
                // wind-up, impact, recovery
                if (this.actionTime < this.punchWindup) {
                    return 0;
                }
                return this.actionTime < this.punchWindup + (this.actionLength - this.punchWindup) / 2 ? 1 : 2;
            case HIT:
            case FALL:
            case GETUP:
                return Math.min(frames - 1, this.actionTime * frames / Math.max(1, this.action == FALL ? FALL_MS
                        : this.actionLength));
            case DOWN:
                return frames - 1;
            default:
                return this.animTime / POSE_MS[this.action] % frames;
        }
    }

    /** Keys or AI decisions applied while the boxer is free to act. */
    private void applyControls(int ms) {
        if (this.queued >= 0) {
            this.startPunch(this.queued);
            this.queued = -1;
        } else if (this.wantGuard) {
            this.setAction(GUARD, 0);
        } else if (this.wantDuck) {
            this.setAction(DUCK, 0);
        } else if (this.moveDir != 0) {
            this.setAction(WALK, 0);
            int old = this.position;
            this.position += this.moveDir * (((60 + this.stats[3] * 2 / 5) << 16) / 1000) * ms;
            this.keepApart();
            if (this.moveDir != this.dir) {
                this.backDist += Math.abs(this.position - old);
            }
        } else {
            this.setAction(IDLE, 0);
        }
    }

    /** Inside the ropes and not through the other boxer. */
    private void keepApart() {
        if (this.dir > 0) {
            this.position = Math.min(this.position, this.rival.position - (GAP << 16));
        } else {
            this.position = Math.max(this.position, this.rival.position + (GAP << 16));
        }
        this.setPosition(this.position);
    }

    /** Throw: stamina is spent now; without enough of it the punch has less power. */
    private void startPunch(int kind) {
        this.punchKind = kind;
        this.punchWindup = this.timed(WINDUP[kind]);
        this.setAction(PUNCH, this.punchWindup + this.timed(RECOVER[kind]));
        this.punchResolved = false;
        int cost = COST[kind] * 1000;
        if (this.st >= cost) {
            this.punchPower = 100;
            this.st -= cost;
        } else {
            this.punchPower = 40 + 60 * (this.st / 1000) / COST[kind];
            this.st = 0;
        }
        this.thrown[kind]++;
        this.lastThrown = kind;
    }

    /**
     * The impact: out of reach, against a boxer on the floor or getting up, or ducked under (all but
     * uppercuts and body blows) it misses; a guard stops jabs, crosses and hooks and halves a haymaker.
     */
    private void resolvePunch() {
        Car r = this.rival;
        int kind = this.punchKind;
        if (this.distanceTo(r) > REACH[kind] || r.action >= FALL && r.action <= GETUP
                || r.action == DUCK && kind != UPPERCUT && kind != BODY) {
            return;
        }
        int damage = DAMAGE[kind] * (50 + this.stats[2]) / 100 * this.punchPower / 100;
        if (r.action == GUARD) {
            if (kind <= HOOK) {
                r.st = Math.max(0, r.st - COST[kind] * 500);
                r.blockTime = 200;
                r.position -= r.dir * (4 << 16);
                r.setPosition(r.position);
                return;
            }
            if (kind == HAYMAKER) {
                damage /= 2;
            }
        }
        if (r.action == DUCK && kind == UPPERCUT) {
            damage = damage * 3 / 2;
        }
        if (r.action == PUNCH && !r.punchResolved) {
            damage = damage * 5 / 4;
        }
        damage = Math.max(1, damage * (150 - r.stats[4]) / 100);
        this.landed[kind]++;
        this.lastLanded = kind;
        if (kind == JAB) {
            this.sinceJabLanded = 0;
        }
        r.takeHit(damage, kind);
    }

    /** A landed punch: a sixth of the damage (a tenth to the body) is lost for the fight. */
    private void takeHit(int damage, int kind) {
        this.hp -= damage * 1000;
        this.hpPeak -= damage * (kind == BODY ? 100 : 167);
        int stLoss = damage * (kind == BODY ? 1000 : 250);
        this.stPeak = Math.max(this.stMax * 200, this.stPeak - stLoss);
        this.st = Math.max(0, Math.min(this.st - stLoss, this.stPeak));
        this.hpPeak = Math.max(this.hpMax * 100, this.hpPeak);
        this.roundScore += damage;
        this.flashX = this.dir * 10;
        this.flashY = this.headY(kind);
        this.justHit = true;
        this.owner.startShake(1 + damage / 20, 40, 1);
        if (System.currentTimeMillis() - BoxingCanvas.lastSoundTime >= 300) {
            BoxingCanvas.playSound(1);
        }
        if (this.isPlayer) {
            this.canvas.vibrate(60 + damage * 2);
        }
        this.position -= this.dir * ((3 + damage / 6) << 16);
        this.setPosition(this.position);
        this.clearControls();
        if (this.hp > 0) {
            this.setAction(HIT, Math.min(600, 180 + damage * 3));
        } else if (this.canvas.isTutorial()) {
            // Nobody goes down in the tutorial
            this.refill();
            this.setAction(HIT, 600);
        } else {
            this.knockdownsRound++;
            this.knockdowns++;
            this.roundScore += 150;
            if (this.knockdownsRound >= STOPPAGE_KNOCKDOWNS) {
                this.isStopped = true;
                this.hp = 0;
                this.setAction(HIT, 600);
            } else {
                this.hp = 0;
                this.setAction(FALL, 0);
                this.decideGetUp();
            }
        }
    }

    /**
     * The computer boxer's will to beat the count: health left for good, resistance and stamina, less
     * 25 per earlier knockdown, plus luck. Below 35 it stays down; else it is up after 2-9 s.
     */
    private void decideGetUp() {
        int will = (int) ((long) this.hpPeak * 100 / (this.hpMax * 1000)) + this.stats[4] / 2
                + this.st / 40 / this.stMax - 25 * (this.knockdowns - 1) + BoxingCanvas.randomRange(0, 40) - 20;
        this.getUpAt = will < 35 ? -1 : Math.max(2000, Math.min(9000, 2000 + (130 - will) * 60));
    }

    /** Up again: a tenth of the health is lost for good, four fifths of what is left comes back. */
    private void standUp() {
        this.hpPeak = Math.max(this.hpMax * 100, this.hpPeak - this.hpMax * 100);
        this.hp = this.hpPeak * 4 / 5;
        this.setAction(GETUP, GETUP_MS);
    }

    /** Health creeps back to its peak, stamina faster (half as fast behind a guard, not at all in action). */
    private void recover(int ms) {
        if (this.action >= HIT && this.action <= GETUP) {
            return;
        }
        this.hp = Math.min(this.hpPeak, this.hp + (2 + this.stats[4] / 20) * ms);
        int rate = 60 + this.stMax / 10;
        if (this.action == GUARD || this.action == DUCK) {
            rate /= 2;
        }
        this.st = Math.min(this.stPeak, this.st + rate * ms);
    }

    /** The AI's punch for this distance and the player's stance, or -1 to step in first. */
    private int chooseKind(int dist) {
        int stance = this.rival.action;
        if (stance == GUARD || stance == DUCK) {
            if (dist <= REACH[UPPERCUT]) {
                return BoxingCanvas.randomRange(0, 1) == 0 ? UPPERCUT : BODY;
            }
            return dist <= REACH[BODY] ? BODY : -1;
        }
        // Weights of jab, cross, hook, uppercut, body blow, haymaker; strong boxers throw more power punches
        int[] weights = { 30, 24, 18, 10, 10, 2 + this.stats[2] / 8 };
        if (this.st < COST[HAYMAKER] * 1500) {
            weights[HAYMAKER] = 0;
        }
        int sum = 0;
        for (int i = 0; i < 6; i++) {
            if (dist > REACH[i]) {
                weights[i] = 0;
            }
            sum += weights[i];
        }
        int pick = BoxingCanvas.randomRange(0, sum - 1);
        for (int i = 0; i < 6; i++) {
            pick -= weights[i];
            if (pick < 0) {
                return i;
            }
        }
        return JAB;
    }

    /**
     * Tutorial partner: checks the step the screen shows (owner.tutorialStep) against what the player
     * did; tutorialStepDone when it is done, wrongMoveTime after a wrong move.
     */
    private void checkTutorial(int ms) {
        Car p = this.rival;
        int step = this.owner.tutorialStep;
        if (this.wrongMoveTime > 0) {
            this.wrongMoveTime = Math.max(0, this.wrongMoveTime - ms);
        }
        if (step != this.checkedStep) {
            this.checkedStep = step;
            this.stepTime = 0;
            p.lastThrown = -1;
            p.lastLanded = -1;
            p.backDist = 0;
        }
        this.stepTime += ms;
        int threw = p.lastThrown;
        int hit = p.lastLanded;
        p.lastThrown = -1;
        p.lastLanded = -1;
        boolean done = false;
        boolean wrong = false;
        switch (step) {
            case 0:
                done = this.distanceTo(p) <= REACH[CROSS];
                wrong = threw >= 0;
                break;
            case 1:
                done = p.backDist >= 30 << 16;
                wrong = threw >= 0;
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                // jab, cross, hook, uppercut, body blow, haymaker, each landed
                done = hit == step - 2;
                wrong = threw >= 0 && threw != step - 2;
                break;
            case 8:
                done = this.stepTime > 1000 && p.st >= p.stPeak;
                wrong = threw >= 0;
                break;
            case 9:
                done = p.action == GUARD && p.actionTime >= 1000;
                wrong = threw >= 0;
                break;
            case 10:
                done = p.action == DUCK && p.actionTime >= 1000;
                wrong = threw >= 0;
                break;
            case 12:
                done = hit == CROSS && p.sinceJabLanded <= 800;
                wrong = threw > CROSS;
                break;
            case 11:
            case 13:
            case 14:
            case 15:
                done = this.stepTime > 500 && threw == JAB;
                break;
            default:
                // 16: sparring, until the player leaves
                break;
        }
        if (done) {
            this.tutorialStepDone = true;
        } else if (wrong) {
            this.wrongMoveTime = 2000;
        }
    }
}
