/*
 * Records drawing operations as pooled command objects in ten queues and later replays them onto a
 * Graphics, choosing each operation by its type code. Every add method takes the next free slot
 * from a fixed pool of 256 DrawCommand objects, writes a type code and parameters into it, and
 * appends it to the current queue. Outside buffering, render draws the enabled queues 1 to 9 in
 * index order and always skips queue 0. beginBuffering sends adds to queue 0 and endBuffering
 * draws that queue at once to the saved Graphics, then rolls the pool back. reset must run between
 * frames, since the pool never grows.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DrawQueue
{
	/**
	 * Shared pool of preallocated commands; commandCount is the index of the next free slot, so
	 * 257 adds without a reset index past the array and throw ArrayIndexOutOfBoundsException.
	 */
	private static DrawCommand[] commands;
	private static int commandCount;
	
	/**
	 * Ten queues indexed 0 to 9; queue 0 is used only while buffering, and queueEnabled is
	 * consulted only by a non-buffering render.
	 */
	private static ObjectList[] queues;
	private static boolean[] queueEnabled;
	private static int currentQueue;
	
	private static boolean buffering;
	/**
	 * savedQueue and savedCount record the queue and pool position at beginBuffering, so the
	 * buffered work can be undone without touching commands queued earlier.
	 */
	private static int savedQueue, savedCount;
	private static Graphics targetGraphics;
	
	public static void setQueueEnabled(int queueId, boolean enabled)
	{
		queueEnabled[queueId] = enabled;
	}
	
	/**
	 * Only 1 to 9 are accepted, because 0 is kept for buffering; changing queues while buffering
	 * throws ScriptException code 4, which keeps buffered adds in queue 0.
	 */
	public static void setQueue(int queueId)
	{
		if (queueId <= 0 || queueId > 9)
			throw new IllegalArgumentException();
		else if (buffering)
			throw new ScriptException(4, "In bufferMode");
		
		currentQueue = queueId;
	}
	
	public static int getQueue()
	{
		return currentQueue;
	}
	
	/**
	 * A second call while already buffering is ignored, so the first Graphics and saved state stay
	 * in force.
	 */
	public static void beginBuffering(Graphics graphics)
	{
		if (!buffering)
		{
			savedQueue = currentQueue;
			currentQueue = 0;
			savedCount = commandCount;
			targetGraphics = graphics;
			
			buffering = true;
		}
	}
	
	/**
	 * The order matters: reset runs while buffering is still true, so it clears only queue 0 and
	 * returns the pool to savedCount. If buffering were cleared first, reset would empty every
	 * queue and switch back to queue 5.
	 */
	public static void endBuffering()
	{
		if (buffering)
		{
			render(targetGraphics);
			currentQueue = savedQueue;
			
			reset();
			targetGraphics = null;
			buffering = false;
		}
	}
	
	public static void addClip(int x, int y, int w, int h)
	{
		// Each add fills only the fields its type uses, and any other fields keep values from the
		// slot's last use; render reads only the fields that belong to the type.
		DrawCommand command = commands[commandCount++];
		command.type = 1;
		command.p1 = x;
		command.p2 = y;
		command.p3 = w;
		command.p4 = h;
		queues[currentQueue].add(command);
	}
	
	/**
	 * At render this fills the whole ScreenW by ScreenH area, read from Variables at that moment,
	 * in rgb, and leaves that colour set on the Graphics.
	 */
	public static void addClearScreen(int rgb)
	{
		DrawCommand command = commands[commandCount++];
		command.type = 0;
		command.p1 = rgb;
		queues[currentQueue].add(command);
	}
	
	public static void addColor(int rgb)
	{
		DrawCommand command = commands[commandCount++];
		command.type = 10;
		command.p1 = rgb;
		queues[currentQueue].add(command);
	}
	
	public static void addLine(int x1, int y1, int x2, int y2)
	{
		DrawCommand command = commands[commandCount++];
		command.type = 11;
		command.p1 = x1;
		command.p2 = y1;
		command.p3 = x2;
		command.p4 = y2;
		queues[currentQueue].add(command);
	}
	
	public static void addRect(int x, int y, int w, int h)
	{
		DrawCommand command = commands[commandCount++];
		command.type = 12;
		command.p1 = x;
		command.p2 = y;
		command.p3 = w;
		command.p4 = h;
		queues[currentQueue].add(command);
	}
	
	public static void addFillRect(int x, int y, int w, int h)
	{
		DrawCommand command = commands[commandCount++];
		command.type = 13;
		command.p1 = x;
		command.p2 = y;
		command.p3 = w;
		command.p4 = h;
		queues[currentQueue].add(command);
	}
	
	public static void addArc(int x, int y, int w, int h, int st, int sa)
	{
		DrawCommand command = commands[commandCount++];
		command.type = 15;
		command.p1 = x;
		command.p2 = y;
		command.p3 = w;
		command.p4 = h;
		command.p5 = st;
		command.p6 = sa;
		queues[currentQueue].add(command);
	}
	
	public static void addFillArc(int x, int y, int w, int h, int st, int sa)
	{
		DrawCommand command = commands[commandCount++];
		command.type = 16;
		command.p1 = x;
		command.p2 = y;
		command.p3 = w;
		command.p4 = h;
		command.p5 = st;
		command.p6 = sa;
		queues[currentQueue].add(command);
	}
	
	public static void addFillTriangle(int x1, int y1, int x2, int y2,
		int x3, int y3)
	{
		DrawCommand command = commands[commandCount++];
		command.type = 14;
		command.p1 = x1;
		command.p2 = y1;
		command.p3 = x2;
		command.p4 = y2;
		command.p5 = x3;
		command.p6 = y3;
		queues[currentQueue].add(command);
	}
	
	/**
	 * font and color are indexes into Variables.registers and anchor goes straight to setStyle; -1
	 * in any of them leaves that setting unchanged. Render pushes the painter state first, so this
	 * must be matched by addPopState.
	 */
	public static void addPushState(int font, int color, int anchor)
	{
		DrawCommand command = commands[commandCount++];
		command.type = 50;
		command.p1 = font;
		command.p2 = color;
		command.p3 = anchor;
		queues[currentQueue].add(command);
	}
	
	public static void addPopState()
	{
		DrawCommand command = commands[commandCount++];
		command.type = 53;
		queues[currentQueue].add(command);
	}
	
	/**
	 * Same settings as addPushState but without a push, so they stay in effect until a later pop
	 * or apply changes them.
	 */
	public static void addApplyState(int font, int color, int anchor)
	{
		DrawCommand command = commands[commandCount++];
		command.type = 51;
		command.p1 = font;
		command.p2 = color;
		command.p3 = anchor;
		queues[currentQueue].add(command);
	}
	
	/**
	 * At render the runner's customDraw receives the whole command and reads name and p1 to p8
	 * from it itself.
	 */
	public static void addComponent(ScriptRunner runner, String name,
		int p1, int p2, int p3, int p4, int p5, int p6, int p7, int p8)
	{
		DrawCommand command = commands[commandCount++];
		command.type = 90;
		command.component = runner;
		command.target = name;
		command.p1 = p1;
		command.p2 = p2;
		command.p3 = p3;
		command.p4 = p4;
		command.p5 = p5;
		command.p6 = p6;
		command.p7 = p7;
		command.p8 = p8;
		queues[currentQueue].add(command);
	}
	
	public static void addDrawable(Sprite sprite, int frame, int x, int y,
		int anchor)
	{
		DrawCommand command = commands[commandCount++];
		command.type = 30;
		command.target = sprite;
		command.p1 = frame;
		command.p2 = x;
		command.p3 = y;
		command.p4 = anchor;
		queues[currentQueue].add(command);
	}
	
	/**
	 * mirror is stored as 1 or 0 in p2 and turned back into a boolean by comparing p2 with 1 at
	 * render.
	 */
	public static void addDrawableFlagged(Sprite sprite, int seq, boolean mirror,
		int x, int y, int anchor, int offsets)
	{
		DrawCommand command = commands[commandCount++];
		command.type = 32;
		command.target = sprite;
		command.p1 = seq;
		command.p2 = (mirror ? 1 : 0);
		command.p3 = x;
		command.p4 = y;
		command.p5 = anchor;
		command.p6 = offsets;
		queues[currentQueue].add(command);
	}
	
	/**
	 * scroll is stored in p2 as 1 or 0, the same way as mirror in addDrawableFlagged.
	 */
	public static void addTextRun(int handle, boolean scroll, int x, int y,
		int orientation)
	{
		DrawCommand command = commands[commandCount++];
		command.type = 61;
		command.p1 = handle;
		command.p2 = (scroll ? 1 : 0);
		command.p3 = x;
		command.p4 = y;
		command.p5 = orientation;
		queues[currentQueue].add(command);
	}
	
	public static void addString(String text, int x, int y, int anchor)
	{
		DrawCommand command = commands[commandCount++];
		command.type = 60;
		command.target = text;
		command.p1 = x;
		command.p2 = y;
		command.p3 = anchor;
		queues[currentQueue].add(command);
	}
	
	public static void addTextMovie(TextMovie movie, int lineNumber, int lineCount,
		int stepsPerLine, int x, int y, int orientation)
	{
		DrawCommand command = commands[commandCount++];
		command.type = 62;
		command.target = movie;
		command.p1 = lineNumber;
		command.p2 = lineCount;
		command.p3 = stepsPerLine;
		command.p4 = x;
		command.p5 = y;
		command.p6 = orientation;
		queues[currentQueue].add(command);
	}
	
	/**
	 * Every call allocates a new handle for params through Util.allocateObject.
	 */
	public static void addEffect(Animation animation, int sequence, int track, int time, int x,
		int y, int direction, ObjectList params)
	{
		DrawCommand command = commands[commandCount++];
		command.type = 70;
		command.target = animation;
		command.p1 = sequence;
		command.p2 = track;
		command.p3 = time;
		command.p4 = x;
		command.p5 = y;
		command.p6 = direction;
		// The params list is kept as an int handle in p7, and render reads it back through
		// Util.get.
		command.p7 = Util.allocateObject(params);
		queues[currentQueue].add(command);
	}
	
	/**
	 * alpha and rgb stay separate here and are combined only when rendered.
	 */
	public static void addBackdrop(int x, int y, int w, int h, int rgb,
		int alpha)
	{
		DrawCommand command = commands[commandCount++];
		command.type = 2;
		command.target = null;
		command.p1 = x;
		command.p2 = y;
		command.p3 = w;
		command.p4 = h;
		command.p5 = rgb;
		command.p6 = alpha;
		queues[currentQueue].add(command);
	}
	
	/**
	 * Outside buffering this clears every queue and frees the whole pool. While buffering it
	 * clears only queue 0 and returns commandCount to savedCount, so commands queued before
	 * beginBuffering stay queued.
	 */
	public static void reset()
	{
		if (!buffering)
		{
			for (int queueIndex = 0; queueIndex < queues.length; queueIndex++)
				queues[queueIndex].clear();
			
			commandCount = 0;
		}
		else
		{
			queues[0].clear();
			commandCount = savedCount;
		}
		
		// Freed slots drop their object references so that sprites, strings, movies and runners
		// from the last frame are not held by the pool.
		for (int cmdIndex = commandCount; cmdIndex < commands.length; cmdIndex++)
		{
			commands[cmdIndex].component = null;
			commands[cmdIndex].target = null;
		}
		
		// Puts adds back on queue 5, the same queue the static initializer selects; this is
		// skipped while buffering because setQueue would throw there.
		if (!buffering)
			setQueue(5);
	}
	
	/**
	 * Font and colour come indirectly from Variables.registers by index, while the anchor value is
	 * used directly; -1 skips a setting.
	 */
	private static void applyTextState(TextPainter painter, int fontRegister,
		int colorRegister, int anchor)
	{
		if (fontRegister != -1)
			painter.setFont(Variables.registers[fontRegister]);
		
		if (colorRegister != -1)
			painter.setColor(Variables.registers[colorRegister]);
		
		if (anchor != -1)
			painter.setStyle(anchor);
	}
	
	public static void render(Graphics graphics)
	{
		final TextPainter painter = TextPainter.getInstance();
		DrawCommand command;
		
		for (int queueIndex = 0; queueIndex < queues.length; queueIndex++)
		{
			// While buffering only queue 0 is drawn. Otherwise queue 0 is skipped and queues 1 to
			// 9 are drawn only if enabled.
			if (buffering)
			{
				if (queueIndex > 0)
					break;
			}
			else if (!(queueIndex > 0 && queueEnabled[queueIndex]))
				continue;
			
			final ObjectList queue = queues[queueIndex];
			
			for (int cmdIndex = 0; cmdIndex < queue.count; cmdIndex++)
			{
				command = (DrawCommand) queue.items[cmdIndex];
				switch (command.type)
				{
				case 1:
					graphics.setClip(command.p1, command.p2, command.p3, command.p4);
					break;
				case 0:
					graphics.setColor(command.p1);
					graphics.fillRect(0, 0, Variables.getInt("ScreenW"),
						Variables.getInt("ScreenH"));
					break;
				case 10:
					graphics.setColor(command.p1);
					break;
				case 11:
					graphics.drawLine(command.p1, command.p2, command.p3, command.p4);
					break;
				case 12:
					graphics.drawRect(command.p1, command.p2, command.p3, command.p4);
					break;
				case 13:
					graphics.fillRect(command.p1, command.p2, command.p3, command.p4);
					break;
				case 14:
					graphics.fillTriangle(command.p1, command.p2, command.p3, command.p4, command.p5, command.p6);
					break;
				case 15:
					graphics.drawArc(command.p1, command.p2, command.p3, command.p4, command.p5, command.p6);
					break;
				case 16:
					graphics.fillArc(command.p1, command.p2, command.p3, command.p4, command.p5, command.p6);
					break;
				case 2:
					// Alpha goes into the top byte above the rgb value: for example alpha 0x80 and
					// rgb 0x112233 give 0x80112233.
					Sprite.fillRgb(graphics, command.p1, command.p2, command.p3, command.p4, command.p6 << 24 | command.p5);
					break;
				case 30:
					((Sprite) command.target).drawFrame(graphics, command.p1, command.p2, command.p3, command.p4);
					break;
				case 31:
					((Sprite) command.target).drawRegion(graphics, command.p1, command.p2, command.p3, command.p4, command.p5, command.p6, command.p7, command.p8);
					break;
				case 32:
					((Sprite) command.target).drawSequence(graphics, command.p1, command.p2 == 1, command.p3, command.p4, command.p5, command.p6);
					break;
				case 60:
					painter.drawString((String) command.target, graphics, command.p1, command.p2, command.p3);
					break;
				case 61:
					painter.drawRun(graphics, command.p1, command.p2 == 1, command.p3, command.p4, command.p5);
					break;
				// Reveals a TextMovie a few characters at a time and advances its timer once on
				// every render. The painter state is pushed here and popped at the end, so font
				// changes inside the movie do not leak into later commands.
				case 62:
				{
					final TextMovie movie = (TextMovie) command.target;
					painter.push();
					
					final int firstLine = command.p1;
					int lineCount = command.p2;
					final int lineSpacing = command.p3;
					final int x = command.p4;
					final int y = command.p5;
					final int orientation = command.p6;
					
					Sprite icons = null;
					if (movie.spriteName != null)
						icons = Sprite.load(movie.spriteName);
					
					// positions hold a (start, width) pair for each line
					final int totalLines = movie.positions.size / 2;
					// A negative lineCount means all lines to the end; otherwise the end is
					// clamped. For example, with 5 lines, firstLine 3 and lineCount 4, endLine
					// becomes 7 and is clamped to 5.
					int endLine = (lineCount < 0 ? totalLines : firstLine + lineCount);
					if (endLine > totalLines)
						endLine = totalLines;
					if (lineCount < 0)
						lineCount = totalLines;
					
					// The block is cellCount narrow cells wide and lineCount lines high, with no
					// spacing after the last line. For example, 3 lines with wideAdvance 12 and
					// spacing 2 give (12 + 2) * 3 - 2 = 40; flipOffsetX and flipOffsetY move the
					// origin for the orientation.
					final int originX = x + Sprite.flipOffsetX(orientation,
						movie.cellCount * movie.narrowAdvance);
					final int originY = y + Sprite.flipOffsetY(orientation,
						(movie.wideAdvance + lineSpacing) * lineCount - lineSpacing);
					
					// With a period of zero or less, all text shows at once. Otherwise frame
					// counts render calls, and every period calls limit grows by step: with period
					// 3 and step 2, two more characters appear on every third render.
					if (movie.period <= 0)
						movie.limit = Integer.MAX_VALUE;
					else
					{
						if (++movie.frame >= movie.period)
						{
							movie.limit += movie.step;
							movie.frame = 0;
						}
					}
					
					int lineX = originX;
					int lineY = originY;
					boolean finished = true;
					int shownChars = 0;
					
					for (int line = firstLine; line < endLine; line++)
					{
						// positions holds two entries per line: the start index into text and the
						// line's pixel width.
						final int lineStart = movie.positions.items[line << 1];
						if (lineStart >= movie.text.getSize())
							break;
						
						// A line ends where the next line starts, or at the end of the text for
						// the last line.
						int lineEnd = (line < totalLines - 1 ?
							movie.positions.getItem(line + 1 << 1) :
							movie.text.getSize());
						
						// only reveal characters up to the current limit
						if ((shownChars += lineEnd - lineStart) > movie.limit)
						{
							finished = false;
							lineEnd -= shownChars - movie.limit;
						}
						
						// Past the partly shown line, the excess is larger than the line itself.
						// With a following 6-character line, shownChars is 19 and lineEnd falls 3
						// below lineStart, so drawing stops there.
						if (lineEnd < lineStart)
							break;
						
						final int lineWidth = movie.positions.getItem((line << 1) + 1);
						
						// Bits 12 to 15 of the line's first item set the alignment inside the
						// block width: 0 left, 1 centred, 2 right. Any other value keeps lineX
						// from the previous line.
						switch ((movie.text.getItem(lineStart) & 0xf000) >> 12)
						{
						case 0:
							lineX = originX;
							break;
						case 1:
							lineX = originX + (movie.cellCount * movie.narrowAdvance - lineWidth) / 2;
							break;
						case 2:
							lineX = originX + movie.cellCount * movie.narrowAdvance - lineWidth;
							break;
						}
						
						// Bits 6 to 11 of an item are a font register index.
						int font = (movie.text.getItem(lineStart) & 0xfc0) >> 6;
						painter.setFont(Variables.registers[font]);
						boolean flushed = false;
						int bufferCount = 0;
						int advance = 0;
						int runX = 0;
						
						// Each item packs the character in its top 16 bits, the font in bits 6 to
						// 11 and an icon in bits 0 to 5. Characters that share a font are buffered
						// and drawn as one run starting at runX.
						for (int index = lineStart; index < lineEnd; index++)
						{
							final int item = movie.text.getItem(index);
							// The last character gets 0 as its next item, but its run is flushed
							// anyway because it ends the line.
							final int nextItem = (index < lineEnd - 1 ?
								movie.text.getItem(index + 1) : 0);
							final int ch = item >>> 16;
							movie.buffer[bufferCount++] = (char) ch;
							
							// draw the buffered run when the font changes or the line ends
							final int nextFont = (nextItem & 0xfc0) >> 6;
							// The run is drawn when the next character switches font or the line
							// ends, and the painter switches to the next font before buffering
							// continues.
							if (nextFont != font || index == lineEnd - 1)
							{
								painter.drawChars(movie.buffer, 0, bufferCount, graphics,
									lineX + runX, lineY, 0);
								flushed = true;
								painter.setFont(Variables.registers[nextFont]);
								font = nextFont;
								bufferCount = 0;
							}
							
							// Icon values 1 to 63 draw sprite frame icon - 1 at this character's
							// own advance, not at the run start.
							final int icon = item & 0x3f;
							if (icon > 0 && icons != null)
								icons.drawFrame(graphics, icon - 1, lineX + advance, lineY, 0);
							
							// Characters in the range 0 to 255 take narrowAdvance, and all others
							// take wideAdvance.
							if (ch >= 0 && ch <= 255)
								advance += movie.narrowAdvance;
							else
								advance += movie.wideAdvance;
							
							// After a flush the next run starts just past the character that ended
							// the last run.
							if (flushed)
							{
								flushed = false;
								runX = advance;
							}
						}
						
						lineY += movie.wideAdvance + lineSpacing;
					}
					
					// Once every line fits within the limit, period is set to 0, so later renders
					// take the show-all branch, and the "textMovie" flag is cleared.
					if (finished)
					{
						movie.period = 0;
						Variables.setBool("textMovie", false);
					}
					
					painter.pop();
					break;
				}
				case 50:
					painter.push();
					applyTextState(painter, command.p1, command.p2, command.p3);
					break;
				case 51:
					applyTextState(painter, command.p1, command.p2, command.p3);
					break;
				case 53:
					painter.pop();
					break;
				// The params list is fetched back from the handle kept in p7.
				case 70:
					((Animation) command.target).draw(graphics, command.p1, command.p2, command.p3, command.p4, command.p5, command.p6, (ObjectList) Util.get(command.p7).getObject());
					break;
				case 90:
					command.component.customDraw(graphics, command);
					break;
				// Types 20 and 21 push and pop a value kept by Sprite; they carry no parameters.
				case 20:
					Sprite.pushValue();
					break;
				case 21:
					Sprite.popValue();
					break;
				}
			}
		}
	}
	
	/**
	 * Builds the 256 commands up front and reports an estimated 60 bytes for each to
	 * MemoryTracker. All ten queues start enabled, and adds start on queue 5.
	 */
	static
	{
		commands = new DrawCommand[256];
		final int cmdCount = commands.length;
		for (int i = 0; i < cmdCount; i++)
			commands[i] = new DrawCommand();
		MemoryTracker.reserve(cmdCount * 60);
		
		queues = new ObjectList[10];
		queueEnabled = new boolean[10];
		
		final int qCount = queues.length;
		for (int i = 0; i < qCount; i++)
		{
			queues[i] = new ObjectList();
			queueEnabled[i] = true;
		}
		
		currentQueue = 5;
	}
}
