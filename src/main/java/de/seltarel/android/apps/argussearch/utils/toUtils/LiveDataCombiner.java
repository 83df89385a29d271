/*
 * Combines several LiveData sources into one that emits a Pair or Triple of their latest values.
 * Each mediator stores the last value from every source. On any change it publishes the tuple, but
 * only when all stored values are non-null. Sources are observed through MediatorLiveData, so
 * updates arrive only while the combined LiveData has active observers.
 */
package de.seltarel.android.apps.argussearch.utils.toUtils;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.belmezo.misc.types.Triple;

public final class LiveDataCombiner {
    /**
     * Returns a new mediator on each call, so each caller gets its own latest-value state.
     */
    public static <A, B> LiveData<Pair<A, B>> combine(LiveData<A> a, LiveData<B> b) {
        return new PairMediator<>(a, b);
    }

    // Emits a pair once both sources have delivered a non-null value
    static final class PairMediator<A, B> extends MediatorLiveData<Pair<A, B>> {
        private A first;
        private B second;

        PairMediator(LiveData<A> a, LiveData<B> b) {
            addSource(a, new Observer<A>() {
                @Override
                public void onChanged(@Nullable A a) {
                    first = a;
                    publishIfReady();
                }
            });

            addSource(b, new Observer<B>() {
                @Override
                public void onChanged(@Nullable B b) {
                    second = b;
                    publishIfReady();
                }
            });
        }

        /**
         * Once both are set, every change from either source emits a fresh pair. If one source
         * later delivers null, emission stops while the last pair stays as the value.
         */
        void publishIfReady() {
            if (first != null && second != null) {
                setValue(new Pair<>(first, second));
            }
        }
    }

    // Emits a triple once all three sources have delivered a non-null value
    public static final class TripleMediator<A, B, C> extends MediatorLiveData<Triple<A, B, C>> {
        private A first;
        private B second;
        private C third;

        public TripleMediator(LiveData<A> a, LiveData<B> b, LiveData<C> c){
            addSource(a, new Observer<A>() {
                @Override
                public void onChanged(@Nullable A a) {
                    first = a;
                    publishIfReady();
                }
            });

            addSource(b, new Observer<B>() {
                @Override
                public void onChanged(@Nullable B b) {
                    second = b;
                    publishIfReady();
                }
            });

            addSource(c, new Observer<C>() {
                @Override
                public void onChanged(@Nullable C c) {
                    third = c;
                    publishIfReady();
                }
            });
        }

        /**
         * Same rule as the pair version: nothing is emitted until all three sources have delivered
         * a non-null value.
         */
        void publishIfReady(){
            if (first != null && second != null && third != null){
                setValue(new Triple<>(first, second, third));
            }
        }
    }
}
