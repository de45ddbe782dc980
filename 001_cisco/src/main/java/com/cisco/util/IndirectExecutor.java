package com.cisco.util;

import EDU.oswego.cs.dl.util.concurrent.Executor;

/**
 * An {@link Executor} that hands each command to an underlying executor and
 * blocks the caller until the command has finished running.
 */
public class IndirectExecutor implements Executor {

	private final Executor executor;
	
	protected IndirectExecutor() {
		throw new IllegalStateException("invalid constructor");
	}
	
	public IndirectExecutor(Executor executor) {
		if(executor == null) {
			throw new NullPointerException("invalid null executor");
		}
		this.executor = executor;
	}
	
	public final Executor getExecutor() {
		return this.executor;
	}
	
	/* (non-Javadoc)
	 * @see EDU.oswego.cs.dl.util.concurrent.Executor#execute(java.lang.Runnable)
	 */
	public void execute(Runnable command) throws InterruptedException {
		Command cmd = new Command(command);
		// The lock is held before submission, so the notify in run() cannot happen before wait().
		// run() synchronizes on the same object.
		synchronized (cmd) {
			executor.execute(cmd);
			// The loop guards against spurious wakeups.
			while(!cmd.done) {
				cmd.wait();
			}
		}
	}

	private static class Command implements Runnable {

		private final Runnable command;
		private boolean done = false;
		
		public Command(final Runnable command) {
			this.command = command;
		}
		
		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		public synchronized void run() {
			try {
				this.command.run();
			}
			finally {
				// The flag is set in finally, so the waiting caller is released even when the
				// command throws.
				this.done = true;
				notify();
			}
		}
	
	}
	
}
