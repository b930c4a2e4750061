/*
 * Animates falling flower particles in overlapping waves: start loads the three images, sizes the
 * particle arrays and launches the first wave, and each paint call both draws the particles and
 * advances them one step. Two particle sets, left and right, take turns; a wave runs for 250
 * steps, and when the running wave reaches its halfway point the other set is respawned, until
 * burstCount waves have been started. Each particle falls two pixels per step while its phase
 * walks the sway table for a side-to-side drift. All of this happens only in mode 0, and active
 * turns false once every wave has finished.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FlowerEffect {

	/** Type of effect */
	private byte				mode			= 0;

	/** Falling flower particles */
	private int[]				leftX;
	private int[]				leftY;
	private int[]				leftPhase;
	/**
	 * Length of every particle array, set by start.
	 */
	private int					particleCount;
	/**
	 * Steps left in the left wave; the flicker between images 1 and 2 reads it for both sets.
	 */
	private short				leftTimer		= 250;
	private byte[]				leftKind;

	private int[]				rightX;
	private int[]				rightY;
	private int[]				rightPhase;
	private byte[]				rightKind;

	/**
	 * Number of waves to launch in total; burstsDone counts those already started.
	 */
	private byte				burstCount		= 0;
	private byte				burstsDone		= 0;
	private Random				random			= new Random();
	private short				rightTimer		= 250;
	private boolean				active			= true;
	/**
	 * Index 0 is the left set and index 1 the right set; paint draws and moves only the sets
	 * flagged here.
	 */
	private boolean[]			wavesActive		= new boolean[2];

	/** Flower images */
	private Image[]				flowerImages	= new Image[3];

	/** Horizontal sway offsets */
	private byte[]				swayTable;
	private int					swayLength;

	public FlowerEffect() {
		// The offsets climb from -21 to 21 and back in steps of 2, so a particle drifts one way
		// and returns as its phase advances.
		swayTable = new byte[46];
		swayTable[0] = -21;
		swayTable[1] = -19;
		swayTable[2] = -17;
		swayTable[3] = -15;
		swayTable[4] = -13;
		swayTable[5] = -11;
		swayTable[6] = -9;
		swayTable[7] = -7;
		swayTable[8] = -5;
		swayTable[9] = -3;
		swayTable[10] = -1;
		swayTable[11] = 0;
		swayTable[12] = 1;
		swayTable[13] = 3;
		swayTable[14] = 5;
		swayTable[15] = 7;
		swayTable[16] = 9;
		swayTable[17] = 11;
		swayTable[18] = 13;
		swayTable[19] = 15;
		swayTable[20] = 17;
		swayTable[21] = 19;
		swayTable[22] = 21;
		swayTable[23] = 21;
		swayTable[24] = 19;
		swayTable[25] = 17;
		swayTable[26] = 15;
		swayTable[27] = 13;
		swayTable[28] = 11;
		swayTable[29] = 9;
		swayTable[30] = 7;
		swayTable[31] = 5;
		swayTable[32] = 3;
		swayTable[33] = 1;
		swayTable[34] = 0;
		swayTable[35] = -1;
		swayTable[36] = -3;
		swayTable[37] = -5;
		swayTable[38] = -7;
		swayTable[39] = -9;
		swayTable[40] = -11;
		swayTable[41] = -13;
		swayTable[42] = -15;
		swayTable[43] = -17;
		swayTable[44] = -19;
		swayTable[45] = -21;
		swayLength = swayTable.length;
	}

	/** Defines parameters of the flowers to fall */
	public final void start(int particles, int count, boolean single) {

		if (mode == 0) {
			// flowers
			for (byte j = 0; j < 3; j++) {
				if (flowerImages[j] == null) {
					flowerImages[j] = GameUiUtils.loadImage("/ui/flower" + j + ".png");
				}
			}
		}

		particleCount = particles;

		// Each wave covers 125 of count, so count 500 gives burstCount 4; burstsDone starts at 1
		// because the first wave is launched just below.
		burstCount = (byte) (count / 125);
		burstsDone = 1;

		leftX = new int[particleCount];
		leftY = new int[particleCount];
		leftPhase = new int[particleCount];
		leftKind = new byte[particleCount];
		// The right arrays are read only once paint starts a second wave, which needs a burstCount
		// of at least 2.
		if (burstCount > 0) {
			rightX = new int[particleCount];
			rightY = new int[particleCount];
			rightPhase = new int[particleCount];
			rightKind = new byte[particleCount];
		}

		spawnLeft();

		active = true;
	}

	private void spawnLeft() {
		wavesActive[0] = true;
		leftTimer = 250;

		for (int i = 0; i < particleCount; i++) {
			// nextInt may be negative, so the remainder spans -87..87 and x lands in 13..187; y
			// spans -219..39, so most flowers start above y 0.
			leftX[i] = 100 + (random.nextInt() % (176 - 88));
			leftY[i] = (random.nextInt() % 130) - 90;
			// Phase starts anywhere in 0..249, so neighbouring particles sit at different points
			// of the sway; kind 0..4 picks image 0 or one of four drawRegion variants.
			leftPhase[i] = GameUiUtils.abs(random.nextInt() % leftTimer);

			leftKind[i] = (byte) GameUiUtils.abs(random.nextInt() % 5);
		}
	}

	/** Render flower particles */
	public final void paint(Graphics g) {
		if (mode == 0) {
			if (active) {
				// rendering...
				for (int i = 0; i < particleCount; i++) {
					if (wavesActive[0]) {
						if (leftKind[i] == 0) {
							if (flowerImages[leftKind[i]] != null) {
								g.drawImage(flowerImages[leftKind[i]], leftX[i] + swayTable[leftPhase[i] % swayLength], leftY[i], GameConfig.anchor);
							}
						} else {
							// alternate images
							if (leftTimer % 4 < 2) {
								if (flowerImages[1] != null) {
									SpriteRenderer.drawRegion(g, flowerImages[1], 0, 0, flowerImages[1].getWidth(), flowerImages[1].getHeight(), leftKind[i] - 1, leftX[i] + swayTable[leftPhase[i] % swayLength], leftY[i], GameConfig.anchor);
								}
							} else {
								if (flowerImages[2] != null) {
									SpriteRenderer.drawRegion(g, flowerImages[2], 0, 0, flowerImages[2].getWidth(), flowerImages[2].getHeight(), leftKind[i] - 1, leftX[i] + swayTable[leftPhase[i] % swayLength], leftY[i], GameConfig.anchor);
								}
							}
							// Cycles kind within 1..4 without reaching 0: 1 goes to 3, 2 to 4, 3
							// to 1 and 4 to 2, so the argument passed to drawRegion stays in 0..3.
							leftKind[i] = (byte) (((leftKind[i] + 1) % 4) + 1);
						}
						leftY[i] += 2;
						leftPhase[i] = (short) GameUiUtils.abs(leftPhase[i] + 1);
					}
					if (wavesActive[1]) {
						if (rightKind[i] == 0) {
							if (flowerImages[rightKind[i]] != null) {
								g.drawImage(flowerImages[rightKind[i]], rightX[i] + swayTable[rightPhase[i] % swayLength], rightY[i], GameConfig.anchor);
							}
						} else {
							// alternate images
							if (leftTimer % 4 < 2) {
								if (flowerImages[1] != null) {
									SpriteRenderer.drawRegion(g, flowerImages[1], 0, 0, flowerImages[1].getWidth(), flowerImages[1].getHeight(), rightKind[i] - 1, rightX[i] + swayTable[rightPhase[i] % swayLength], rightY[i], GameConfig.anchor);
								}
							} else {
								if (flowerImages[2] != null) {
									SpriteRenderer.drawRegion(g, flowerImages[2], 0, 0, flowerImages[2].getWidth(), flowerImages[2].getHeight(), rightKind[i] - 1, rightX[i] + swayTable[rightPhase[i] % swayLength], rightY[i], GameConfig.anchor);
								}
							}
							rightKind[i] = (byte) (((rightKind[i] + 1) % 4) + 1);
						}
						rightY[i] += 2;
						rightPhase[i] = (short) GameUiUtils.abs(rightPhase[i] + 1);
					}
				}
				if (wavesActive[0]) {
					// At zero the left wave ends; at exactly 125 the right set is respawned if
					// fewer than burstCount waves have started.
					leftTimer--;
					if (leftTimer <= 0) {
						wavesActive[0] = false;
					} else {
						if (leftTimer == 125) {
							if (burstsDone < burstCount) {
								wavesActive[1] = true;
								rightTimer = 250;

								for (int i = 0; i < particleCount; i++) {
									rightX[i] = 100 + (random.nextInt() % (176 - 88));
									rightY[i] = (random.nextInt() % 130) - 90;
									// leftTimer is 125 at this point, so right phases start in
									// 0..124.
									rightPhase[i] = GameUiUtils.abs(random.nextInt() % leftTimer);
									rightKind[i] = (byte) GameUiUtils.abs(random.nextInt() % 5);
								}
								burstsDone++;
							}
						}
					}
				}
				// The mirror case: halfway through a right wave, spawnLeft refills the left set
				// and resets leftTimer to 250.
				if (wavesActive[1]) {
					rightTimer--;
					if (rightTimer <= 0) {
						wavesActive[1] = false;
					} else {
						if (rightTimer == 125) {
							if (burstsDone < burstCount) {
								spawnLeft();
								burstsDone++;
							}
						}
					}
				}
			}

			// Example: count 500 launches four waves, each starting about halfway through the one
			// before; after the last wave ends, active turns off and paint draws nothing until
			// start runs again.
			if (burstsDone >= burstCount && !wavesActive[0] && !wavesActive[1]) {
				active = (false);
				wavesActive[0] = wavesActive[1] = false;
			}
		}
	}

	/**
	 * Any mode other than 0 makes start skip image loading and makes paint do nothing.
	 */
	public final void setMode(byte mode) {
		this.mode = mode;
	}
}
