package androidx.databinding;

/**
 * The mapper that DataBindingUtil starts from, which a real build generates: it registers the
 * app's mapper, and with it the mappers that the app's mapper depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        // Only the app's mapper is registered here; its own dependencies are reached through it.
        addMapper(new com.galsarel.finditouthiddenfish.DataBinderMapperImpl());
    }
}
