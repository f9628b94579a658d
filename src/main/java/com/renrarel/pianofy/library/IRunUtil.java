package com.renrarel.pianofy.library;

/**
 * Contract for running external commands and IRunnableResult units under a time limit. All
 * durations are in milliseconds. runTimed reports one of the four CommandStatus values. The retry
 * variants reduce the outcome to a boolean, so there a timeout cannot be told apart from a failure
 * or an exception. The retry forms differ in what ends them. runTimedRetry stops after a number of
 * attempts. runEscalatingTimedRetry and runFixedTimedRetry stop when a total timeout runs out. In
 * the escalating form the wait between attempts grows by backOffStep and is held at backOffCap. A
 * runnable signals failure either by returning false or by throwing.
 */
public interface IRunUtil {

    /**
     * Runs a command with a time limit
     *
     * @param timeout the maximum time to wait in milliseconds
     * @param command the command and its arguments to be run
     * @return the result of the command run
     */
    CommandResult runTimedCmd(final long timeout, final String... command);

    /**
     * Runs a command with a time limit, silently.
     *
     * @param timeout the maximum time to wait in milliseconds
     * @param command the command and its arguments to be run
     * @return the result of the command run
     */
    CommandResult runTimedCmdSilently(final long timeout, final String... command);

    /**
     * Runs a runnable with a time limit
     *
     * @param timeout         the maximum time to wait in milliseconds
     * @param runnable        the runnable to be run
     * @param cancelOnTimeout whether we should try to cancel the work itself
     * @return the status of the run
     */
    CommandStatus runTimed(long timeout, IRunnableResult runnable,
                           boolean cancelOnTimeout);

    /**
     * Runs a runnable with a time limit and retries it
     *
     * @param singleRunTimeout the maximum time allowed to the runnable
     * @param interval         the intervals to attempt to run the command
     * @param attempts         the maximum number of attempts
     * @param runnable         the runnable to be run
     * @return true if the runnable has run successfully, false otherwise.
     */
    boolean runTimedRetry(long singleRunTimeout, long interval, int attempts,
                          IRunnableResult runnable);

    /**
     * Runs a runnable and retries it with an increasing wait between attempts
     *
     * @param totalTimeout     the maximum time to wait in milliseconds
     * @param initialBackoffPeriod
     *                         the initial amount of time to wait between retry attempts
     * @param backOffStep      the step by which the wait between retry attempts grows
     * @param backOffCap       the maximum retry period to use
     * @param runnable         the runnable to be run
     * @return true if the runnable has run successfully, false otherwise.
     */
    boolean runEscalatingTimedRetry(long totalTimeout, long initialBackoffPeriod,
                                    long backOffStep, long backOffCap, IRunnableResult runnable);

    /**
     * Runs a runnable repeatedly with a fixed backoff period until it succeeds or
     * the total timeout is reached.
     *
     * @param totalTimeout     the max time to keep trying to run the runnable
     * @param backOffPeriod    the backoff period between run attempts
     * @param singleRunTimeout the timeout for each run of the runnable
     * @param runnable         the runnable to execute with retry
     * @return true if the runnable was successfully run, false otherwise
     */
    boolean runFixedTimedRetry(long totalTimeout, long backOffPeriod, long singleRunTimeout,
                               IRunnableResult runnable);

    /**
     * Simple interface definition for an executable unit that returns a boolean success parameter
     */
    public static interface IRunnableResult {
        /**
         * Execute the action of the unit and return success
         *
         * @return true if successful, false otherwise
         * @throws Exception if runnable has failures
         */
        public boolean run() throws Exception;

        /**
         * Cancel the execution of this target.
         */
        public void cancel();
    }

    /**
     * Sleeps for the given time.
     *
     * @param timeMs the time to sleep in milliseconds
     */
    void sleep(long timeMs);
}
