/*
 * Loads an animation resource and caches it by name in a shared cache, refreshing a last-used time
 * on every load. Each sequence holds per-track frame tables of 9-short records (base frame, type,
 * index, x, y, direction, nested frame, x and y velocity) plus packed event and effect lists. The
 * trigger methods, drawFrame and preload walk these records and recurse into nested sequences,
 * either of this animation (type 0) or of a named one (negative type), while positive types name
 * sprites. Drawing must start at draw, which resets the static direction stack that drawFrame
 * pushes onto and pops.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class Animation implements Animatable {

	private static final int VERSION = 120;

	private static final int HEADER_BYTES = 44;

	private static final int PTR_BYTES = 2;


	/**
	 * Shared by every instance and registered with MemoryTracker in the static block below.
	 */
	private static ResourceCache cache = new ResourceCache();

	private String name;

	private String[] animationNames;

	private String[] spriteNames;

	private Sequence[] sequences;

	private int memorySize;

	private int lastUsed;

	public static ObjectList params = new ObjectList();

	public static IntList sink = new IntList();

	private static int[] scratchInts = new int[4];

	private static int[] stateStack = new int[10];

	private static int offsetX, offsetY;


	static {
		MemoryTracker.register(cache);
	}


	public static Animation load(String name) {
		Animation anim = (Animation) cache.get(name);

		if (anim == null) {
			anim = new Animation(name);

			cache.put(anim);
		}

		anim.lastUsed = Clock.now();

		return anim;
	}

	private Animation(String name) {
		try {
			DataInputStream stream = Util.openResource(name);

			// Header
			if (stream.readInt() > VERSION) {
				throw new RuntimeException();
			}

			animationNames = new String[stream.readShort()];

			for (int i = 0; i < animationNames.length; i++) {
				animationNames[i] = stream.readUTF();

				// Each name adds 44 + 2n bytes, so n names reserve n(44 + 2n) in total; with n = 3
				// that is 150.
				int size = HEADER_BYTES + animationNames.length * PTR_BYTES;

				memorySize += size;

				MemoryTracker.reserve(size);
			}

			spriteNames = new String[stream.readShort()];

			for (int i = 0; i < spriteNames.length; i++) {
				spriteNames[i] = stream.readUTF();
			}

			sequences = new Sequence[stream.readShort()];

			for (int i = 0; i < sequences.length; i++) {
				sequences[i] = new Sequence(this, stream);
			}

			this.name = name;

			stream.close();
		} catch (Exception e) {
			e.printStackTrace();

			throw new ScriptException(1,
					"Don't load animation " + name);
		}
	}

	// Handle triggered events
	public final void triggerEvents(
			IntList results, int seqIndex, int frameIndex) {
		for (int i = 0; i < sequences[seqIndex].frames.length; i++) {
			for (int j = sequences[seqIndex].frames[i].length - 1; j >= 0; j--) {
				int length = sequences[seqIndex].frames[i][j].frameCount;

				// Looping tables wrap and others clamp to their last frame: with length 10 and
				// frameIndex 23, looping gives 3 and non-looping gives 9.
				int frame = sequences[seqIndex].looping && length > 1 ?
						frameIndex % length : Math.min(frameIndex, length - 1);

				int base = sequences[seqIndex].frames[i][j].findFrameIndex(
						frame);

				if (base >= 0) {
					short[] values = sequences[seqIndex].frames[i][j].values;

					int baseFrame = values[base], type = values[base + 1],
							animIndex = values[base + 2],
							animFrame = values[base + 6];

					if (animIndex >= 0 && type <= 0) {
						Animation anim =
								type == 0 ? this : load(
										animationNames[-type - 1]);

						// The child's time is measured from the record's base frame and offset by
						// its start frame: base 4, nested frame 2, frame 7 gives child time 5.
						anim.triggerEvents(
								results, animIndex, (sequences
										[seqIndex].looping && length > 1 ?
										frame : frameIndex)
										- baseFrame + animFrame);
					}
				}
			}
		}

		// Each header packs the frame above bit 6 and a value count in the low 6 bits: (5 << 6) |
		// 2 = 322 means two values for frame 5. Scanning stops at the first header past
		// frameIndex, so headers must be in ascending frame order.
		for (int i = 0; i < sequences[seqIndex].events.length;) {
			int frame = sequences[seqIndex].events[i] >>> 6,
					count = sequences[seqIndex].events[i] & 0x3f;

			if (frame > frameIndex) {
				break;
			}

			if (frame != frameIndex) {
				i += 1 + count;

				continue;
			}

			for (int j = 0; j < count; j++) {
				results.add(sequences[seqIndex].events[i + 1 + j]);
			}

			break;
		}
	}

	// Handle triggered effects
	public final void triggerEffects(
			IntList results, int seqIndex, int frameIndex) {
		for (int i = 0; i < sequences[seqIndex].frames.length; i++) {
			for (int j = sequences[seqIndex].frames[i].length - 1; j >= 0; j--) {
				int length = sequences[seqIndex].frames[i][j].frameCount;

				int frame = sequences[seqIndex].looping && length > 1 ?
						frameIndex % length : Math.min(frameIndex, length - 1);

				int base = sequences[seqIndex].frames[i][j].findFrameIndex(
						frame);

				if (base >= 0) {
					short[] values = sequences[seqIndex].frames[i][j].values;

					int baseFrame = values[base], type = values[base + 1],
							animIndex = values[base + 2],
							animFrame = values[base + 6];

					if (animIndex >= 0 && type <= 0) {
						Animation anim =
								type == 0 ? this : load(
										animationNames[-type - 1]);

						anim.triggerEffects(
								results, animIndex, (sequences
										[seqIndex].looping && length > 1 ?
										frame : frameIndex)
										- baseFrame + animFrame);
					}
				}
			}
		}

		// Headers here keep the frame above bit 10 and the count in the low 6 bits; each counted
		// effect spans 5 values, so skipping a header moves 5 * count + 1 slots.
		for (int i = 0; i < sequences[seqIndex].effects.length;) {
			int frame = sequences[seqIndex].effects[i] >>> 10,
					count = sequences[seqIndex].effects[i] & 0x3f;

			if (frame > frameIndex) {
				break;
			}

			if (frame != frameIndex) {
				i += count * 5 + 1;

				continue;
			}

			for (int j = 0; j < 5 * count; j++) {
				results.add(sequences[seqIndex].effects[i + 1 + j]);
			}

			break;
		}
	}

	/**
	 * Entry point for drawing: the slot 0 of stateStack holds the stack depth, and startDir is
	 * pushed only when non-zero.
	 */
	public final void draw(Graphics dst, int seqIndex,
			int track, int time, int startX, int startY, int startDir,
			ObjectList objList) {
		// State stack initialize
		stateStack[0] = 0;

		// Set initial state
		if (startDir != 0) {
			stateStack[++stateStack[0]] = startDir;
		}

		drawFrame(dst, seqIndex, track, time, startX, startY, startDir,
				objList);
	}

	private void drawFrame(Graphics dst, int seqIndex, int track,
			int time, int startX, int startY, int startDir,
			ObjectList objList) {
		for (int i = 0; i < sequences[seqIndex].frames.length; i++) {
			// -1 visits every track; draw may pass a single track index.
			if (track != -1 && i != track) {
				continue;
			}

			for (int j = sequences[seqIndex].frames[i].length - 1; j >= 0; j--) {
				int length = sequences[seqIndex].frames[i][j].frameCount;

				int frame = sequences[seqIndex].looping && length > 1 ?
						time % length : Math.min(time, length - 1);

				int base = sequences[seqIndex].frames[i][j].findFrameIndex(
						frame);

				if (base >= 0) {
					short[] values = sequences[seqIndex].frames[i][j].values;

					int baseFrame = values[base];

					// Frames elapsed since this record began, used to move the offset by the
					// record's velocity.
					final int elapsed = FixedPoint.fromInt(frame - baseFrame);

					int type = values[base + 1],
							animIndex = values[base + 2];

					if (animIndex >= 0) {
						int offX = values[base + 3],
								offY = values[base + 4],
								dir = values[base + 5],
								animFrame = values[base + 6],
								deltaX = values[base + 7],
								deltaY = values[base + 8];

						if (deltaX != 0) {
							offX += FixedPoint.toInt(
									FixedPoint.multiply(deltaX << 6, elapsed));
						}

						if (deltaY != 0) {
							offY += FixedPoint.toInt(
									FixedPoint.multiply(deltaY << 6, elapsed));
						}

						// Offset transform.
						switch (Sprite.transformDirection(stateStack, 0)) {
							case 0:
								offsetX = offX;
								offsetY = offY;
								break;
							case 2:
								offsetX = -offX;
								offsetY = -offY;
								break;
							case 4:
								offsetX = -offX;
								offsetY = offY;
								break;
							case 6:
								offsetX = offX;
								offsetY = -offY;
								break;
						}

						if (type <= 0) {
							Animation anim =
									type == 0 ? this : load(mapName(
											animationNames[-type - 1], objList));

							int nextTime = sequences[seqIndex].looping &&
									length > 1 ? frame : time;

							// A non-zero direction is pushed for the nested draw and popped
							// afterwards, so siblings see the stack unchanged.
							if (dir != 0) {
								stateStack[++stateStack[0]] = dir;

								anim.drawFrame(
										dst, animIndex, -1, nextTime -
										baseFrame + animFrame, startX +
										offsetX, startY + offsetY,
										startDir, objList);

								stateStack[0]--;
							} else {
								anim.drawFrame(
										dst, animIndex, -1, nextTime -
										baseFrame + animFrame, startX +
										offsetX, startY + offsetY,
										startDir, objList);
							}
						} else {
							// Sprites get the stack's combined direction folded with the record's
							// own.
							int spriteTransformed =
									Sprite.transformDirection(stateStack, dir);

							Sprite sprite =
									Sprite.load(mapName(spriteNames[type - 1],
											objList));

							sprite.drawFrame(dst, animIndex, startX +
									offsetX, startY + offsetY,
									spriteTransformed);
						}
					}
				}
			}
		}
	}

	/**
	 * A seqIndex of -1 preloads every sequence; otherwise only the given one.
	 */
	public final void preload(
			int seqIndex, ObjectList objList) {
		for (int i = 0; i < sequences.length; i++) {
			if (seqIndex != i && seqIndex != -1) {
				continue;
			}

			for (int j = 0; j < sequences[i].frames.length; j++) {
				FrameTable[] frameTables = sequences[i].frames[j];

				for (int k = 0; k < frameTables.length; k++) {
					short[] values = frameTables[k].values;

					preloadSlice(values, objList, this);
				}
			}
		}
	}

	/**
	 * Steps through records 9 shorts at a time, loading each referenced sprite and recursively
	 * preloading each referenced sequence.
	 */
	private static void preloadSlice(
			short[] values, ObjectList objList, Animation anim) {
		for (int i = 0; i < values.length; i += 9) {
			int type = values[i + 1], animIndex = values[i + 2];

			if (animIndex >= 0) {
				if (type <= 0) {
					if (type != 0) {
						Animation animation = load(
								mapName(anim.animationNames[-type - 1], objList));

						animation.preload(
								animIndex, objList);
					} else {
						anim.preload(animIndex, objList);
					}
				} else {
					Sprite.load(mapName(anim.spriteNames[type - 1], objList));
				}
			}
		}
	}

	/**
	 * objList holds alternating key and replacement pairs; the first key whose hash code matches
	 * name gives the replacement, and a null or empty list leaves name as is.
	 */
	private static String mapName(String name, ObjectList objList) {
		if (objList != null && objList.count > 0) {
			for (int i = 0; i < objList.count; i += 2) {
				if (name.hashCode() == ((String) objList.items[i]).hashCode()) {
					return (String) objList.items[i + 1];
				}
			}
		}

		return name;
	}

	public final int getMemorySize() {
		return memorySize;
	}

	public static void addMemorySize(Animation anim, int size) {
		anim.memorySize += size;
	}

	/**
	 * True once the clock has moved past the last load of this animation.
	 */
	public final boolean isExpired() {
		return lastUsed < Clock.now();
	}

	public final void release() {
		spriteNames = null;

		animationNames = null;

		sequences = null;

		memorySize = 0;
	}

	/**
	 * Compares the stored name with o, so an Animation equals the String of its name.
	 */
	public final boolean equals(Object o) {
		return name.equals(o);
	}

	public final int getSequenceCount() {
		return sequences.length;
	}

	public final int getDuration(int seqIndex) {
		return sequences[seqIndex].duration;
	}

	public final boolean isLooping(int seqIndex) {
		return sequences[seqIndex].looping;
	}

	/**
	 * Returns the shared scratch array, which the next call overwrites.
	 */
	public final int[] getBounds(int seqIndex) {
		short[] buf = sequences[seqIndex].bounds;

		scratchInts[0] = buf[0];
		scratchInts[1] = buf[1];
		scratchInts[2] = buf[2];
		scratchInts[3] = buf[3];

		return scratchInts;
	}

}
