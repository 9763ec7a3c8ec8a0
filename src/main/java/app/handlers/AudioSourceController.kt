package app.handlers

import java.util.concurrent.Executor

/**
 * An audio source whose work, release included, runs on its own executor.
 */
class AudioSourceController(val executor: Executor)
