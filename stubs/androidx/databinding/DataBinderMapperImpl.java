// Stand-in for the data-binding build step's app-level mapper (generated in the app module, with the
// runtime that is not served): it merges the app's mapper and, through its dependencies, the others.
// The app's mapper is looked up by name, so that this runtime builds whether or not it is in the build.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    static final String APP_MAPPER = "com.belbemex.patientportal.DataBinderMapperImpl";

    DataBinderMapperImpl() {
        try {
            addMapper((DataBinderMapper) Class.forName(APP_MAPPER).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            // Without the app's mapper no layout is bound: DataBindingUtil then returns null.
        }
    }
}
