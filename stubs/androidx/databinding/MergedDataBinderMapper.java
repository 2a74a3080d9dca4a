// Stand-in for the data-binding runtime's MergedDataBinderMapper: asks several mappers in turn.
package androidx.databinding;

import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

public class MergedDataBinderMapper extends DataBinderMapper {
    private final List<DataBinderMapper> mMappers = new ArrayList<>();
    private final Set<Class<?>> mMapperClasses = new HashSet<>();

    /** Adds the mapper once per class, then each of its dependencies the same way. */
    public void addMapper(DataBinderMapper mapper) {
        if (mMapperClasses.add(mapper.getClass())) {
            mMappers.add(mapper);
            for (DataBinderMapper dependency : mapper.collectDependencies()) {
                addMapper(dependency);
            }
        }
    }

    /** The first answer of the mappers, in the order added, that is neither null nor none. */
    private <T> T first(Function<DataBinderMapper, T> lookup, T none) {
        for (DataBinderMapper mapper : mMappers) {
            T answer = lookup.apply(mapper);
            if (answer != null && !answer.equals(none)) {
                return answer;
            }
        }
        return none;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
            int layoutId) {
        return first(mapper -> mapper.getDataBinder(bindingComponent, view, layoutId), null);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
            int layoutId) {
        return first(mapper -> mapper.getDataBinder(bindingComponent, views, layoutId), null);
    }

    @Override
    public int getLayoutId(String tag) {
        return first(mapper -> mapper.getLayoutId(tag), 0);
    }

    @Override
    public String convertBrIdToString(int id) {
        return first(mapper -> mapper.convertBrIdToString(id), null);
    }
}
