package unnamed;

final class RepaintThread implements Runnable
{
	private final Clock canvas;
	
	RepaintThread(Clock canvas)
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
				if (Clock.needsRepaint(canvas))
				{
					long checkpoint = System.currentTimeMillis();
					
					synchronized (Clock.getLock())
					{
						canvas.repaint();
						canvas.serviceRepaints();
					}
					
					// sleep for the rest of the frame time
					checkpoint = (checkpoint - System.currentTimeMillis()) +
						1000 / Variables.getInt("PerSecondFrame") - 7;
					if (checkpoint > 0)
						Thread.sleep(checkpoint);
				}
				else
				{
					// Resumes only when another thread notifies this object; checked again under its
					// lock, so a notify given since the check above is not missed.
					synchronized (this)
					{
						if (!Clock.needsRepaint(canvas))
							wait();
					}
				}
			}
			catch (Exception ex)
			{}
		}
	}
}
