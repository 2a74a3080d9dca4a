// Stands as the data-binding compiler would generate it: the app's merged mapper.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    public DataBinderMapperImpl() {
        addMapper(new com.galvedex.mountainwatch.DataBinderMapperImpl());
    }
}
