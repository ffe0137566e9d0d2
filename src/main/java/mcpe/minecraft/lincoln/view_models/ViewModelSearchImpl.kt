/*
 * Keeps the search state in a BehaviorSubject seeded with an empty query and all items, so a new
 * subscriber to stateSubscription gets the current state at once. Each Search action filters the
 * items by case-insensitive substring, keeping their order, and pushes the new state. An empty
 * query matches every item.
 */
package mcpe.minecraft.lincoln.view_models

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/** Searches [items]; each new subscriber gets the current state first. */
class ViewModelSearchImpl(private val items: List<String>) : ViewModelSearch {

    sealed class SearchAction {
        sealed class UserActions : SearchAction() {
            data class Search(val query: String) : UserActions()
        }
    }

    data class SearchModelState(val query: String, val results: List<String>)

    private val state = BehaviorSubject.createDefault(SearchModelState("", items))

    override val stateSubscription: Observable<SearchModelState> = state

    override fun userAction(action: SearchAction.UserActions) {
        when (action) {
            is SearchAction.UserActions.Search -> state.onNext(
                SearchModelState(action.query, items.filter { it.contains(action.query, ignoreCase = true) })
            )
        }.exhaustive
    }
}
