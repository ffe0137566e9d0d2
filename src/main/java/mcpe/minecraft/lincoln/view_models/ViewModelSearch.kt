package mcpe.minecraft.lincoln.view_models

import io.reactivex.Observable

interface ViewModelSearch {
    /**
     * Accepts only the UserActions subset of SearchAction, not every action.
     */
    fun userAction(action: ViewModelSearchImpl.SearchAction.UserActions)
    val stateSubscription: Observable<ViewModelSearchImpl.SearchModelState>
}

// Turns a `when` statement into an expression so the compiler checks that every case is covered.
val <T> T.exhaustive: T
    get() = this
