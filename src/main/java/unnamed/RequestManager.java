/*
 * Builds load requests for string, Uri, File or arbitrary models and ties them to a lifecycle.
 * Lifecycle callbacks resume requests on start, pause them on stop and clear them on destroy
 * through the shared RequestTracker, and a connectivity handler restarts them when the network
 * comes back. For each model class, buildRequest asks ImageLoader for stream and file-descriptor
 * model loaders and wraps them in a new RequestBuilder. typedLoad skips that lookup and takes an
 * explicit loader instead. Every builder passes through TargetTracker, which reports it to the
 * listener when one is set.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class RequestManager implements LifecycleListener {
    /**
     * Application context taken from the constructor argument; passed to every loader lookup and
     * builder.
     */
    private final Context appContext;
    private final ImageLoader glide;
    /**
     * Shared by all builders made here and by the connectivity handler, so pausing or restarting
     * acts on every request this manager created.
     */
    private final RequestTracker requestTracker;
    private final ModelLoaderFactory modelLoaderFactory;
    private final TargetTracker targetTracker;
    private final DataFetcherFactory dataFetcherFactory;

    private RequestListener listener;

    public RequestManager(Context context, ModelLoaderFactory modelLoaderFactory, DataFetcherFactory dataFetcherFactory) {
        // Supplies a fresh tracker and the default monitor factory; the package-private
        // constructor lets both be injected.
        this(context, modelLoaderFactory, dataFetcherFactory, new RequestTracker(), new ConnectivityMonitorFactory());
    }

    RequestManager(Context context, final ModelLoaderFactory modelLoaderFactory, DataFetcherFactory dataFetcherFactory, final RequestTracker requestTracker,
                   ConnectivityMonitorFactory factory) {
        this.dataFetcherFactory = dataFetcherFactory;
        this.appContext = context.getApplicationContext();
        this.modelLoaderFactory = modelLoaderFactory;
        this.requestTracker = requestTracker;
        this.glide = ImageLoader.get(context);
        this.targetTracker = new TargetTracker();

        // The handler reacts only to a connection becoming available; losing the connection
        // changes nothing.
        final ConnectivityMonitor connectivityMonitor = factory.build(context, new ConnectivityChangeHandler(requestTracker));

        // Listener registration has to happen on the main thread.
        if (ThreadUtil.isOnBackgroundThread()) {
            // Posting defers registration to a later main-loop turn, so a manager built off the
            // main thread is not yet registered when the constructor returns, while the
            // connectivity monitor below is added at once on the calling thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    modelLoaderFactory.addListener(RequestManager.this);
                }
            });
        } else {
            modelLoaderFactory.addListener(this);
        }
        modelLoaderFactory.addListener(connectivityMonitor);
    }

    public void trimMemory(int level) {
        glide.trimMemory(level);
    }

    public void clearMemory() {
        glide.clearMemory();
    }

    public void resumeRequests() {
        // Pause and resume must run on the main thread, as ThreadUtil checks before touching the
        // tracker.
        ThreadUtil.assertMainThread();
        requestTracker.resumeRequests();
    }

    public void pauseRequests() {
        ThreadUtil.assertMainThread();
        requestTracker.pauseRequests();
    }

    @Override
    public void onStart() {
        resumeRequests();
    }

    @Override
    public void onStop() {
        pauseRequests();
    }

    @Override
    public void onDestroy() {
        requestTracker.clearRequests();
    }

    public <A, T> ModelTypeBuilder<A, T> typedLoad(ModelLoader<A, T> modelLoader, Class<T> dataClass) {
        return new ModelTypeBuilder<>(modelLoader, dataClass);
    }

    public RequestBuilder<String> load(String string) {
        // Goes through asString so loaders are looked up for String.class, then hands the value to
        // the builder's load.
        return (RequestBuilder<String>) asString().load(string);
    }

    public RequestBuilder<String> asString() {
        return buildRequest(String.class);
    }

    public RequestBuilder<Uri> load(Uri uri) {
        return (RequestBuilder<Uri>) asUri().load(uri);
    }

    public RequestBuilder<Uri> asUri() {
        return buildRequest(Uri.class);
    }

    public RequestBuilder<File> load(File file) {
        return (RequestBuilder<File>) asFile().load(file);
    }

    public RequestBuilder<File> asFile() {
        return buildRequest(File.class);
    }

    @SuppressWarnings("unchecked")
    public <T> RequestBuilder<T> load(T model) {
        // The builder type comes from the model's runtime class, e.g. a Uri model looks up Uri
        // loaders. A null model gives a null class, and the unknown-type check is skipped for it.
        return (RequestBuilder<T>) buildRequest(classOf(model)).load(model);
    }

    @SuppressWarnings("unchecked")
    private <T> RequestBuilder<T> buildRequest(Class<T> resourceClass) {
        ModelLoader streamModelLoader = ImageLoader.buildStreamModelLoader(resourceClass, appContext);
        ModelLoader fileDescriptorModelLoader = ImageLoader.buildFileDescriptorModelLoader(resourceClass, appContext);
        // One registered loader of either kind is enough; the exception is thrown only when both
        // lookups return null for a non-null class.
        if (resourceClass != null && streamModelLoader == null && fileDescriptorModelLoader == null) {
            throw new IllegalArgumentException("Unknown type "
                    + resourceClass
                    + ". You must provide a Model of a type for which there is a registered ModelLoader, if you "
                    + "are using a custom model, you must first call Glide#register with a ModelLoaderFactory for "
                    + "your custom model class");
        }

        // Every builder goes through the tracker so the listener hears of it before the caller
        // gets it.
        return targetTracker.track(
                new RequestBuilder<>(resourceClass, streamModelLoader, fileDescriptorModelLoader, appContext, glide, requestTracker,
                        modelLoaderFactory, targetTracker));
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<T> classOf(T model) {
        return model != null ? (Class<T>) model.getClass() : null;
    }

    private static class ConnectivityChangeHandler implements ConnectivityMonitor.ConnectivityListener {
        private final RequestTracker tracker;

        public ConnectivityChangeHandler(RequestTracker tracker) {
            this.tracker = tracker;
        }

        @Override
        public void onConnectivityChanged(boolean isConnected) {
            if (isConnected) {
                tracker.restartRequests();
            }
        }
    }

    class TargetTracker {
        /**
         * Returns the same object it was given, so it can wrap a constructor call inline.
         */
        public <A, X extends Request<A, ?, ?, ?>> X track(X request) {
            if (RequestManager.this.listener != null) {
                RequestManager.this.listener.onRequestCreated(request);
            }

            return request;
        }
    }

    public interface RequestListener {
        public <T> void onRequestCreated(Request<T, ?, ?, ?> request);
    }

    public final class ModelTypeBuilder<A, T> {
        private final ModelLoader<A, T> modelLoader;
        private final Class<T> dataClass;

        ModelTypeBuilder(ModelLoader<A, T> modelLoader, Class<T> dataClass) {
            this.modelLoader = modelLoader;
            this.dataClass = dataClass;
        }

        public TypedRequestBuilder from(A model) {
            return new TypedRequestBuilder(model);
        }


        public final class TypedRequestBuilder {
            private final A model;
            private final boolean hasModel;
            private final Class<A> modelClass;

            @SuppressWarnings("unchecked")
            TypedRequestBuilder(A model) {
                // Always true in this constructor, so as() always loads the model into the new
                // request.
                hasModel = true;
                this.model = model;
                this.modelClass = classOf(model);
            }

            /**
             * The model class comes from the model given to from(); a null model gives a null
             * model class.
             */
            public <Z> LoadRequest<A, T, Z> as(Class<Z> transcodeClass) {
                LoadRequest<A, T, Z> request =
                        targetTracker.track(new LoadRequest<>(appContext, glide, modelClass, modelLoader, dataClass, transcodeClass,
                                requestTracker, modelLoaderFactory, targetTracker));
                if (hasModel) {
                    request.load(model);
                }
                return request;
            }
        }
    }
}
