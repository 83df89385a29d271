/*
 * Holds one NetworkBuilder at a time; rebuild replaces it after releasing the old one. dispose
 * keeps the field set, so calling it again reaches a builder whose tracked list is already empty.
 */
package de.seltarel.reco.convert.network;

import de.seltarel.binding.Config2;
import de.seltarel.binding.Disposable;
import de.seltarel.planet_ai.network.CrxPipeline;

public final class NetworkWrapper implements Disposable
{
    /**
     * Null until the first rebuild; dispose checks for that.
     */
    public NetworkBuilder builder;
    public float[] values;
    public Config2 buffer;
    public Config2.Holder outputHolder;
    public boolean useSmoothing;

    @Override
    public final synchronized void dispose() {
        if (this.builder != null) {
            this.builder.dispose();
        }
    }

    /**
     * Releases the previous builder's native objects before building anew. useSmoothing mirrors the
     * pipeline's useSmoothing flag.
     */
    public final synchronized void rebuild(final CrxPipeline pipeline) {
        this.dispose();
        // If the new builder throws, the field still refers to the old, already disposed builder.
        this.builder = new NetworkBuilder(pipeline);
        this.useSmoothing = this.builder.useSmoothing;
    }
}
