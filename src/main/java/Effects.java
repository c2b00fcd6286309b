/*
 * A short explosion: two frames of the shell image, from frame 10 and two a type (0 small, 1 a hit,
 * 2 large), three updates each; then it is finished. While the Effects option (Game.effectsOn)
 * is off none is shown.
 */
public final class Effects extends GameObject {
	private int age = 0;

	private int firstFrame;

	private Effects(int x, int y, int type) {
		super(Game.shellImage, x, y, 0, 0, false, 20, 20, 0);
		firstFrame = 10 + 2 * Math.min(type, 2);
		setFrame(firstFrame);
	}

	public void update() {
		if (++age >= 6) {
			onFinished();
		} else {
			setFrame(firstFrame + age / 3);
		}
	}

	public static void spawnEffect(int x, int y, int type) {
		if (Game.effectsOn) {
			new Effects(x, y, type).register();
		}
	}
}
