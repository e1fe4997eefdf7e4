/*
 * Shows the stored documents and opens a chosen one as a PDF, downloading it first when it is not
 * already in the documents directory. When the view is created, a loader feeds the adapter. At the
 * same time a network call fetches the list and, on success, replaces the stored rows on
 * DbThreadPoolManager's pool. A tap on an item arrives through onObjectsReceived and forces a
 * storage permission check; once granted, the document goes to a worker handler on the activity's
 * worker looper. The worker finds or downloads the file and posts progress, open and message steps
 * to a UI handler, which acts on the fragment on the main thread.
 */
package com.evvaria.fragment;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.CallSuper;
import android.support.annotation.LayoutRes;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evvaria.R;
import com.evvaria.adapter.DocumentsAdapter;
import com.evvaria.domain.Document;
import com.evvaria.domain.response.ResponseDocuments;
import com.evvaria.loader.DocumentsLoader;
import com.evvaria.network.Api;
import com.evvaria.provider.Provider;
import com.evvaria.system.AppContext;
import com.evvaria.utils.CleanUtils;
import com.evvaria.utils.DomainHelper;
import com.evvaria.utils.Log;
import com.evvaria.utils.Utils;
import com.evvaria.utils.thread_manager.manager.DbThreadPoolManager;
import com.evvaria.views.DividerItemDecoration;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.List;

import okhttp3.ResponseBody;

import org.apache.commons.io.IOUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DocumentsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<Document>>, View.OnClickListener
{
    /**
     * Document from the last tap. It is kept here because the permission answer arrives
     * asynchronously after askPermissions.
     */
    private Document mChoosedDocument;

    private DocumentsAdapter mAdapter;

    /**
     * Created in onCreate with this fragment; the worker posts its results through it.
     */
    private UiHandler mUiHandler;

    /**
     * Runs on the activity's worker looper, so the host must implement Worker.
     */
    private WorkerHandler mWorkerHandler;

    private View mFrameProgress;

    private RecyclerView mRecyclerView;

    public DocumentsFragment()
    {

    }

    /**
     * Creates the fragment with an empty arguments Bundle.
     */
    public static DocumentsFragment newInstance()
    {
        Bundle args = new Bundle();

        DocumentsFragment fragment = new DocumentsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @LayoutRes
    @Override
    protected int getLayoutRes()
    {
        return R.layout.fragment_documents;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mUiHandler = new UiHandler(this);
        // Throws ClassCastException when the hosting activity does not implement Worker.
        mWorkerHandler = new WorkerHandler(getWorkerLooper(), mUiHandler);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        mFrameProgress = view.findViewById(R.id.frame_progress);

        mAdapter = new DocumentsAdapter();
        view.findViewById(R.id.back).setOnClickListener(this);
        mAdapter.setObjectsReceiver(this);
        mRecyclerView.setAdapter(mAdapter);
        // initLoader reuses an existing loader for this id when the view is recreated.
        getLoaderManager().initLoader(R.id.code_loader_documents, null, this);

        // Fetched on every view creation; on failure nothing happens and the stored list stays.
        Api.createService(Api.Common.class).getDocuments().enqueue(new Callback<ResponseDocuments>()
        {
            @Override
            public void onResponse(Call<ResponseDocuments> call, final Response<ResponseDocuments> response)
            {
                try
                {
                    // An error status has no body: the stored documents stay.
                    if (response.body() == null) return;
                    // Delete and insert run in one runnable off the main thread, so the old rows
                    // are removed before the new ones are inserted.
                    DbThreadPoolManager.getInstance().execute(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            DomainHelper.delete(Provider.CONTENT_DOCUMENT, null, null);
                            DomainHelper.insert(Provider.CONTENT_DOCUMENT, Utils.toArray(response.body().getDocuments(), Document.class));
                        }
                    });
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseDocuments> call, Throwable t)
            {

            }
        });
    }

    @Override
    public void onDestroy()
    {
        // Clears this class's asked-before mark, so another instance starts unmarked.
        removeFromAskedBefore();
        super.onDestroy();
    }

    @Override
    public Loader<List<Document>> onCreateLoader(int id, Bundle args)
    {
        return new DocumentsLoader();
    }

    /**
     * Replaces the adapter's data and redraws the whole list.
     */
    @Override
    public void onLoadFinished(Loader<List<Document>> loader, List<Document> data)
    {
        mAdapter.setData(data);
        mAdapter.notifyDataSetChanged();
    }

    @MainThread
    @CallSuper
    @Override
    public void onCleanUp() throws Exception
    {
        super.onCleanUp();
        CleanUtils.clean(mWorkerHandler);
        CleanUtils.clean(mUiHandler);
    }

    @Override
    public void onLoaderReset(Loader<List<Document>> loader)
    {
        mAdapter.clear();
    }

    @Override
    public void onObjectsReceived(int uniqueCode, Object... args)
    {
        switch (uniqueCode)
        {
            case R.id.code_document_item_view:
                mChoosedDocument = Utils.getFromArray(args, 0);
                // Only a non-null chosen document leads to the permission check; force true asks
                // the system on every tap while storage is denied. If it is already granted, the
                // answer is an empty list and processing starts at once.
                if(mChoosedDocument != null)
                    askPermissions(true);
                break;
            default:
                super.onObjectsReceived(uniqueCode, args);
                break;
        }
    }

    @NonNull
    @Override
    protected String[] getPermissions2Check()
    {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    @Override
    protected void onRequiredPermissionsAnswer(@NonNull Collection<String> denied)
    {
        // An empty denied collection, meaning everything is granted, leads to the download-or-open
        // path.
        if(denied.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            showMessage(R.string.permission_message);
        }
        else
        {
            // mChoosedDocument was set before askPermissions, so it is non-null when this answer
            // follows a tap.
            mWorkerHandler.processClickDocument(mChoosedDocument);
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.back:
                // The parent or activity handles going back for code_popbackstack.
                receiveObjectsToParent(R.id.code_popbackstack);
                break;
        }
    }

    private static final class WorkerHandler extends com.evvaria.utils.worker.WorkerHandler<UiHandler>
    {
        private static final int WHAT_PROCESS_CLICK_DOCUMENT = 0;

        WorkerHandler(@NonNull Looper looper, @NonNull UiHandler next)
        {
            super(looper, next);
        }

        void processClickDocument(@NonNull Document document)
        {
            // Queued on the worker looper, so taps are processed one at a time in order.
            sendMessage(obtainMessage(WHAT_PROCESS_CLICK_DOCUMENT, document));
        }

        @CallSuper
        @Override
        protected void onHandleMessage(Message msg, @NonNull UiHandler uiHandler) throws Exception
        {
            switch (msg.what)
            {
                case WHAT_PROCESS_CLICK_DOCUMENT:
                    // Shows the progress overlay until the matching setBlocking(false) at the end
                    // of this case.
                    uiHandler.setBlocking(true);
                    final Document document = Utils.cast(msg.obj);
                    if(document != null)
                    {
                        File file = null;
                        final File documentsDir = AppContext.getDocumentsDir();
                        try
                        {
                            // An existing file with the prepared name is reused without
                            // downloading.
                            file = new File(documentsDir, document.prepareFileName());
                            //noinspection ConstantConditions
                            file = file.exists() ? file : null;
                        } catch (Exception e)
                        {
                            Log.LOG.toLog(e);
                        }

                        if(file == null)
                        {
                            ResponseBody body = null;
                            try
                            {
                                // execute is synchronous, so it blocks only the worker thread.
                                body = Api
                                        .createService(Api.Common.class)
                                        .downloadFile(document.getUrl())
                                        .execute()
                                        .body();

                                InputStream input = null;
                                OutputStream output = null;

                                try
                                {
                                    // A null body throws here and is handled by the catch below,
                                    // which leaves file null.
                                    input = new BufferedInputStream(body.byteStream(), 8192);
                                    String path = AppContext.getDocumentsDir() + File.separator + document.prepareFileName();
                                    output = new FileOutputStream(path);

                                    // Copies in 1024-byte chunks until read returns -1; only count
                                    // bytes are written, because the last read may fill less than
                                    // the buffer.
                                    byte data[] = new byte[1024];
                                    int count;
                                    while ((count = input.read(data)) != -1)
                                    {
                                        output.write(data, 0, count);
                                    }

                                    output.flush();
                                    // file is set only after the whole copy and flush succeed. Any
                                    // failure leaves it null, which leads to the file_not_found
                                    // message, and removes the partial copy.
                                    file = new File(path);
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                    // Removes the partial file so a later tap does not mistake it
                                    // for a complete one.
                                    new File(documentsDir, document.prepareFileName()).delete();
                                }
                                finally
                                {
                                    // closeQuietly accepts null, which covers a stream that was
                                    // never opened.
                                    IOUtils.closeQuietly(output);
                                    IOUtils.closeQuietly(input);
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            finally {
                                // Closing the body releases the HTTP response.
                                Utils.closeQuietly(body);
                            }
                        }

                        // A null file means neither a cached copy nor a complete download exists.
                        if(file != null)
                            uiHandler.openFile(file);
                        else
                            uiHandler.showMessage(R.string.file_not_found);

                    }
                    uiHandler.setBlocking(false);
                    break;
            }
        }
    }

    /**
     * Runs on the main thread and applies the worker's results to the fragment.
     */
    private static final class UiHandler extends com.evvaria.utils.worker.UiHandler<DocumentsFragment>
    {
        private static final int WHAT_OPEN_FILE = 0;

        private static final int WHAT_SHOW_MESSAGE = 1;

        private static final int WHAT_SET_BLOCKING_PROGRESS = 2;

        void openFile(@NonNull File file)
        {
            sendMessage(obtainMessage(WHAT_OPEN_FILE, file));
        }

        void showMessage(@StringRes int messageRes)
        {
            // arg1 carries the string resource id; arg2 is unused.
            sendMessage(obtainMessage(WHAT_SHOW_MESSAGE, messageRes, -1));
        }

        void setBlocking(boolean blocking)
        {
            // The flag travels as arg1, 1 for true and 0 for false.
            sendMessage(obtainMessage(WHAT_SET_BLOCKING_PROGRESS, blocking ? 1 : 0, -1));
        }

        UiHandler(@NonNull DocumentsFragment uiLayer)
        {
            super(uiLayer);
        }

        @MainThread
        @Override
        protected void onHandleMessage(Message msg, @NonNull DocumentsFragment uiLayer)
        {
            switch (msg.what)
            {
                case WHAT_OPEN_FILE:
                    final File file = Utils.cast(msg.obj);
                    // The file is checked again because it may have disappeared after the worker
                    // posted it; when it is missing, nothing is shown.
                    if(file != null && file.exists())
                    {
                            final Intent intent = new Intent(Intent.ACTION_VIEW);

                            // The PDF MIME type selects a viewer app; NO_HISTORY keeps the viewer
                            // out of the back stack once the user leaves it.
                            intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                            // Falls back to the application_not_found message by posting it
                            // through this handler.
                            if(!Utils.startIntent(uiLayer.getActivity(), intent))
                                showMessage(R.string.application_not_found);
                    }
                    break;
                case WHAT_SHOW_MESSAGE:
                    // The resource id is resolved to text; the fragment's showMessage skips it if
                    // the fragment is no longer added.
                    uiLayer.showMessage(AppContext.getString(msg.arg1));
                    break;
                case WHAT_SET_BLOCKING_PROGRESS:
                    final boolean b = msg.arg1 == 1;
                    // While blocking, the progress overlay is visible and the list is disabled, so
                    // no further taps reach the adapter.
                    Utils.changeVisibility(b ? View.VISIBLE : View.GONE, uiLayer.mFrameProgress);
                    Utils.changeEnabled(!b, uiLayer.mRecyclerView);
                    break;
            }
        }
    }
}
