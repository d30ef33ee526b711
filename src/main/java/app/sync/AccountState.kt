package app.sync

/**
 * How a run reports an account that cannot be used: [Silent] just consumes the signal, [Explicit]
 * asks the user to sign in again.
 */
enum class AccountState {
    Silent,
    Explicit
}
