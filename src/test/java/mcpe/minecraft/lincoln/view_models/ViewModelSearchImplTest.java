/*
 * Checks ViewModelSearchImpl through a TestObserver subscribed before any action, which records
 * the seeded state first and then one state per Search. The query CASTLE keeps Castle Map and Big
 * castle in their list order and drops the rest. The empty query then brings back every item. A
 * second subscriber must start from that latest state.
 */
package mcpe.minecraft.lincoln.view_models;

import static org.junit.Assert.assertEquals;

import io.reactivex.observers.TestObserver;
import java.util.List;
import org.junit.Test;

public class ViewModelSearchImplTest {

    @Test
    public void searchKeepsMatchingItemsInOrderIgnoringCase() {
        List<String> items = List.of("Castle Map", "Skins", "Big castle", "Seeds");
        ViewModelSearch viewModel = new ViewModelSearchImpl(items);
        TestObserver<ViewModelSearchImpl.SearchModelState> states = viewModel.getStateSubscription().test();

        viewModel.userAction(new ViewModelSearchImpl.SearchAction.UserActions.Search("CASTLE"));
        viewModel.userAction(new ViewModelSearchImpl.SearchAction.UserActions.Search(""));

        states.assertValues(
                new ViewModelSearchImpl.SearchModelState("", items),
                new ViewModelSearchImpl.SearchModelState("CASTLE", List.of("Castle Map", "Big castle")),
                new ViewModelSearchImpl.SearchModelState("", items));
        // A later subscriber starts from the current state.
        assertEquals(items, viewModel.getStateSubscription().blockingFirst().getResults());
    }
}
