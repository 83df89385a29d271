package android.arch.paging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.arch.core.executor.ArchTaskExecutor;
import android.arch.core.executor.TaskExecutor;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.support.v7.recyclerview.extensions.AsyncDifferConfig;
import android.support.v7.util.DiffUtil;
import android.support.v7.util.ListUpdateCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PagingTest {

    /** 100 items "0".."99" (or the suffixed version), recording each range asked for. */
    static final class NumberSource extends PositionalDataSource<String> {
        final String suffix;
        final List<String> loads = new ArrayList<>();

        NumberSource(String suffix) {
            this.suffix = suffix;
        }

        List<String> range(int start, int count) {
            loads.add(start + "+" + count);
            List<String> items = new ArrayList<>();
            for (int i = start; i < Math.min(100, start + count); i++) {
                items.add(i + suffix);
            }
            return items;
        }

        @Override
        public void loadInitial(LoadInitialParams params, LoadInitialCallback<String> callback) {
            int position = computeInitialLoadPosition(params, 100);
            callback.onResult(range(position, computeInitialLoadSize(params, position, 100)), position, 100);
        }

        @Override
        public void loadRange(LoadRangeParams params, LoadRangeCallback<String> callback) {
            callback.onResult(range(params.startPosition, params.loadSize));
        }
    }

    static final Executor NOW = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };

    final List<String> events = new ArrayList<>();
    final List<NumberSource> sources = new ArrayList<>();
    PagedList<String> current;

    @Before
    public void runTasksAtOnce() {
        ArchTaskExecutor.getInstance().setDelegate(new TaskExecutor() {
            @Override
            public void executeOnDiskIO(Runnable runnable) {
                runnable.run();
            }

            @Override
            public void postToMainThread(Runnable runnable) {
                runnable.run();
            }

            @Override
            public boolean isMainThread() {
                return true;
            }
        });
    }

    @After
    public void restore() {
        ArchTaskExecutor.getInstance().setDelegate(null);
    }

    @Test
    public void pagesOfADataSourceReachTheListAdapter() {
        LiveData<PagedList<String>> live = new LivePagedListBuilder<>(new DataSource.Factory<Integer, String>() {
            @Override
            public DataSource<Integer, String> create() {
                NumberSource source = new NumberSource(sources.isEmpty() ? "" : "b");
                sources.add(source);
                return source;
            }
        }, 10).build();
        live.observeForever(new Observer<PagedList<String>>() {
            @Override
            public void onChanged(PagedList<String> list) {
                current = list;
            }
        });
        AsyncPagedListDiffer<String> differ = new AsyncPagedListDiffer<>(new ListUpdateCallback() {
            @Override
            public void onInserted(int position, int count) {
                events.add("inserted " + position + "+" + count);
            }

            @Override
            public void onRemoved(int position, int count) {
                events.add("removed " + position + "+" + count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                events.add("moved " + fromPosition + ">" + toPosition);
            }

            @Override
            public void onChanged(int position, int count, Object payload) {
                events.add("changed " + position + "+" + count);
            }
        }, new AsyncDifferConfig.Builder<>(new DiffUtil.ItemCallback<String>() {
            @Override
            public boolean areItemsTheSame(String oldItem, String newItem) {
                return oldItem.replace("b", "").equals(newItem.replace("b", ""));
            }

            @Override
            public boolean areContentsTheSame(String oldItem, String newItem) {
                return oldItem.equals(newItem);
            }
        }).setBackgroundThreadExecutor(NOW).setMainThreadExecutor(NOW).build());

        // the first three pages load with the list; the rest are placeholders
        differ.submitList(current);
        assertEquals("[inserted 0+100]", events.toString());
        assertEquals(100, differ.getItemCount());
        assertEquals("[0+30]", sources.get(0).loads.toString());
        assertEquals("29", current.get(29));
        assertNull(current.get(30));

        // reading an item loads the pages within one page of it, once each
        events.clear();
        assertEquals("45", differ.getItem(45));
        assertEquals("[0+30, 30+10, 40+10, 50+10]", sources.get(0).loads.toString());
        assertEquals("[changed 30+10, changed 40+10, changed 50+10]", events.toString());
        differ.getItem(44);
        assertEquals(4, sources.get(0).loads.size());

        // an invalidated source gives a new list around the last item read; the adapter gets the difference
        PagedList<String> first = current;
        events.clear();
        sources.get(0).invalidate();
        assertNotSame(first, current);
        assertEquals("[20+30]", sources.get(1).loads.toString());
        differ.submitList(current);
        assertEquals("[changed 0+60]", events.toString());
        assertEquals("30b", differ.getItem(30));
        assertEquals("0b", differ.getItem(0));
        assertEquals("[20+30, 0+10, 10+10]", sources.get(1).loads.toString());
        assertEquals("[changed 0+60, changed 0+10, changed 10+10]", events.toString());
    }
}
