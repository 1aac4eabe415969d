package unnamed;

final class RepaintThread implements Runnable
{
	private final Clock canvas;
	
	private RepaintThread(Clock canvas, byte unused)
	{
		this.canvas = canvas;
	}
	
	/**
	 * Runs until the canvas stops. Repaints are done under the shared Clock lock; otherwise the
	 * thread waits on itself.
	 */
	public final void run()
	{
		while (Clock.isRunning(canvas))
		{
			try
			{
				RepaintThread self = this;
				
				if (Clock.needsRepaint(canvas))
				{
					long checkpoint = System.currentTimeMillis();
					
					synchronized (Clock.getLock())
					{
						self.canvas.repaint();
						self.canvas.serviceRepaints();
					}
					
					// sleep for the rest of the frame time
					if ((checkpoint = (checkpoint - System.currentTimeMillis()) +
						1000 / Variables.getInt("PerSecondFrame") - 7) > 0)
						Thread.sleep(checkpoint);
				}
				else
				{
					// Resumes only when another thread notifies this object; checked again under its
					// lock, so a notify given since the check above is not missed.
					synchronized (self)
					{
						if (!Clock.needsRepaint(canvas))
							self.wait();
					}
				}
			}
			catch (Exception ex)
			{}
		}
	}
	
	RepaintThread(Clock instance)
	{
		this(instance, (byte) 0);
	}
}
