package hk.jalvoria

/**
 * Settles a JavaScript promise: resolve on success, reject with the error message.
 */
interface StarPromiseDelegate {
    fun resolve()

    /**
     * A promise settles once; a later resolve or reject does nothing.
     */
    fun reject(message: String)
}
