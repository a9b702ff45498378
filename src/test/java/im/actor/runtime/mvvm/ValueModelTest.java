/*
 * Checks which values a ValueModel hands its subscribed listener: the listener records each value
 * it gets, and the final list must be exactly "a" then "b", with nothing duplicated.
 */
package im.actor.runtime.mvvm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class ValueModelTest {

    @Test
    public void tellsListenersOfRealChangesOnly() {
        final ArrayList<String> heard = new ArrayList<>();
        ValueChangedListener<String> listener = new ValueChangedListener<String>() {
            @Override
            public void onChanged(String val, Value<String> valueModel) {
                heard.add(val);
            }
        };
        ValueModel<String> model = new ValueModel<>("a");
        model.subscribe(listener);
        model.change("a");
        model.change("b");
        model.unsubscribe(listener);
        // Sent after unsubscribing, so "c" must not reach the recorded list.
        model.change("c");
        assertEquals(Arrays.asList("a", "b"), heard);
    }
}
