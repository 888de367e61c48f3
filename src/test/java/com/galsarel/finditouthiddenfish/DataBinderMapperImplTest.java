/*
 * Checks, under Robolectric, how the root mapper maps tagged views and layout ids to binding
 * classes and how it rejects bad tags and unknown layouts. It also checks that DataBindingUtil
 * binds through the app mapper and its one dependency.
 */
package com.galsarel.finditouthiddenfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.galsarel.finditouthiddenfish.databinding.CongratsBindingImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataBinderMapperImplTest {

    /**
     * Parallel arrays: LAYOUTS[i] is a layout name and BINDINGS[i] is the prefix of its
     * BindingImpl class, so congrats gives CongratsBindingImpl.
     */
    private static final String[] LAYOUTS = {"activity_game", "activity_offbg", "activity_splash",
            "activity_start", "congrats", "exit_dialog", "fragment_game", "retry_layout"};
    private static final String[] BINDINGS = {"ActivityGame", "ActivityOffbg", "ActivitySplash",
            "ActivityStart", "Congrats", "ExitDialog", "FragmentGame", "RetryLayout"};

    private final Context context = RuntimeEnvironment.getApplication();
    private final DataBinderMapperImpl mapper = new DataBinderMapperImpl();

    /**
     * Reads the id from the generated R class by reflection, so the loop can work from names.
     */
    private int layoutId(String name) throws Exception {
        return R.layout.class.getField(name).getInt(null);
    }

    /**
     * Builds a bare view carrying tag, which the mapper checks against the requested layout.
     */
    private View tagged(Object tag) {
        View view = new View(context);
        view.setTag(tag);
        return view;
    }

    @Test
    public void eachTagGivesItsBindingAndItsLayoutId() throws Exception {
        for (int i = 0; i < LAYOUTS.length; i++) {
            // Root tags take the form layout/<name>_0, for example layout/congrats_0.
            String tag = "layout/" + LAYOUTS[i] + "_0";
            ViewDataBinding binding = mapper.getDataBinder(null, tagged(tag), layoutId(LAYOUTS[i]));
            assertEquals(BINDINGS[i] + "BindingImpl", binding.getClass().getSimpleName());
            assertEquals(layoutId(LAYOUTS[i]), mapper.getLayoutId(tag));
        }
        // Unknown and null tags give 0, and BR id 0 maps to _all while id 1 has no name.
        assertEquals(0, mapper.getLayoutId("layout/gallery_0"));
        assertEquals(0, mapper.getLayoutId(null));
        assertEquals("_all", mapper.convertBrIdToString(0));
        assertNull(mapper.convertBrIdToString(1));
    }

    @Test
    public void untaggedOrWrongTagThrowsUnknownLayoutIsNotBound() {
        // No tag throws, a tag for another layout throws IllegalArgumentException, and a layout
        // the mapper does not know gives null.
        assertThrows(RuntimeException.class, () -> mapper.getDataBinder(null, tagged(null), R.layout.congrats));
        assertThrows(IllegalArgumentException.class,
                () -> mapper.getDataBinder(null, tagged("layout/retry_layout_0"), R.layout.congrats));
        assertNull(mapper.getDataBinder(null, tagged(null), R.layout.gallery));

        // The multi-root form gives null for an empty array and for a tagged congrats root, while
        // an untagged view throws.
        assertNull(mapper.getDataBinder(null, new View[0], R.layout.congrats));
        assertNull(mapper.getDataBinder(null, new View[] {tagged("layout/congrats_0")}, R.layout.congrats));
        assertThrows(RuntimeException.class,
                () -> mapper.getDataBinder(null, new View[] {tagged(null)}, R.layout.congrats));
    }

    @Test
    public void dataBindingUtilBindsThroughTheAppMapperAndItsDependencies() {
        // The only dependency is the baseAdapters mapper.
        List<DataBinderMapper> dependencies = mapper.collectDependencies();
        assertEquals(1, dependencies.size());
        assertTrue(dependencies.get(0) instanceof androidx.databinding.library.baseAdapters.DataBinderMapperImpl);

        LayoutInflater inflater = LayoutInflater.from(context);
        CongratsBindingImpl congrats = DataBindingUtil.inflate(inflater, R.layout.congrats, null, false);
        assertNotNull(congrats.finalScore);
        // A platform layout without a binding inflates to null.
        assertNull(DataBindingUtil.inflate(inflater, android.R.layout.simple_list_item_1, null, false));
    }
}
