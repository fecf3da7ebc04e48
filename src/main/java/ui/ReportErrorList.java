/*
 * Presents a report-error menu as a tree of nested lists built from ReportErrorManager. Each level
 * is an ErrorAdapter that lists the child string resource IDs of a parent ID. Picking an inner
 * node pushes the current adapter onto a stack and shows that node's children, and the back key
 * pops one level. Picking a leaf sends its error code to the server in a background
 * SendErrorReport task, runs the action tied to that item and usually removes the fragment. The
 * fragment listens for back presses through MainScreen only while it is resumed, and getInstance
 * supplies the station ID and the showStreams flag.
 */
package ui;

import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import gr.evtabex.android.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Stack;

import main.Core;
import main.Data;
import main.DataUsage;
import main.Messages;
import main.ReportErrorManager;

import network.Network;
import network.NetworkType;

import ui.dialog.SendEmailDialog;
import ui.player.PlayerFragment;

public class ReportErrorList extends ListFragment implements FragmentBack
{
    /**
     * Holds the adapters of the levels above the current one. When it is empty the root is shown,
     * and back closes the report.
     */
    private Stack<ListAdapter> mQueueAdapters;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        mQueueAdapters = new Stack<ListAdapter>();
        boolean showStation = getArguments().getBoolean("showStreams", true);
        // Parent ID 0 selects the root items of the tree.
        setListAdapter(new ErrorAdapter(getActivity(), 0, showStation));
        getListView().setBackgroundResource(Core.getStyleResource(R.attr.bg));
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);
        // id is the item's string resource ID, because ErrorAdapter.getItemId returns the item
        // value itself.
        if(ReportErrorManager.isLeaf(id))
        {
            int stationID = getArguments().getInt("stationID");
            // Send error - ID
            new SendErrorReport(stationID, ReportErrorManager.getErrorCode((int)id));

            // Send the error for further manipulation
            if(id == R.string.report_error_code_sound_problem || id == R.string.report_error_code_station_problem ||
                    id == R.string.report_error_code_website_problem || id == R.string.report_error_code_remover)
            {
                PlayerFragment.handler.sendEmptyMessage(Messages.MENU_CHANGE_STREAM);

                closeReport();
            }
            else if(id == R.string.report_error_code_visit_program || id == R.string.report_error_code_visit_program_1 ||
                    id == R.string.report_error_code_visit_program_2 || id == R.string.report_error_code_visit_program_3)
            {
                closeReport();

                int _stationID = getArguments().getInt("stationID",-1);
                if(_stationID != -1)
                    MainScreen.handler.obtainMessage(Messages.MENU_MORE_RELATED_FOR_STATION,_stationID,0).sendToTarget();
            }
            else if(id == R.string.report_error_code_forum || id == R.string.report_error_code_forum_1 ||
                    id == R.string.report_error_code_forum_2 || id == R.string.report_error_code_forum_3)
            {
                try {
                    // If no app can open the address, the failure is only logged in debug builds,
                    // and the report still closes.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://help.tuner.example"));
                    startActivity(intent);
                }
                catch (Exception e) {
                    if(Data.DEBUG) Log.e("TunerApp", "Error while trying to open Forum.", e);
                }

                closeReport();
            }
            else if(id == R.string.report_error_code_email || id == R.string.report_error_code_email_1 ||
                    id == R.string.report_error_code_email_2 || id == R.string.report_error_code_email_3)
            {
                SendEmailDialog sendEmail = SendEmailDialog.getInstance(null);
                // The email dialog is shown before this fragment removes itself, so the removal
                // does not affect it.
                sendEmail.show(getFragmentManager(), SendEmailDialog.class.getName());

                closeReport();
            }
            else if(id == R.string.error_321)
            {
                PlayerFragment.handler.sendEmptyMessage(Messages.MENU_CALL);

                closeReport();
            }
            else if(id == R.string.report_error_code_exit)
            {
                closeReport();
            }
        }
        else
        {
            // The current level is pushed before it is replaced, so onFragmentBackPress can
            // restore it.
            mQueueAdapters.push(getListAdapter());
            boolean showStation = getArguments().getBoolean("showStreams", true);
            setListAdapter(new ErrorAdapter(getActivity(), id, showStation));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainScreen)getActivity()).addOnBackListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MainScreen)getActivity()).removeOnBackListener(this);
    }

    @Override
    public boolean onFragmentBackPress() {
        // The method always returns true, so the back press is consumed here: it pops one level,
        // or at the root it removes the fragment.
        if(mQueueAdapters.size() > 0)
            setListAdapter(mQueueAdapters.pop());
        else
            closeReport();
        return true;
    }

    private void closeReport()
    {
        try
        {
            // commit throws once the activity state is saved, and that failure is only logged.
            getFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception e)
        {
            if(Data.DEBUG) Log.e("TunerApp", "Exception onFragmentBackPress ", e);
        }
    }


    /**
     * Create Instance
     */
    public static ReportErrorList getInstance(int stationID, boolean showStream)
    {
        ReportErrorList fragment = new ReportErrorList();
        Bundle args = new Bundle();
        args.putInt("stationID", stationID);
        args.putBoolean("showStreams", showStream);
        fragment.setArguments(args);
        return fragment;
    }



    class ErrorAdapter extends ArrayAdapter<Integer>
    {
        public ErrorAdapter(Context context, long parentId, boolean showStations)
        {
            // The items are the child resource IDs of parentId, and showStations is passed on to
            // ReportErrorManager.getChilds.
            super(context, R.layout.list_item_text_only, R.id.text, ReportErrorManager.getChilds((int)parentId, showStations));
        }

        public long getItemId(int position)
        {
            // Returning the resource ID makes the ListView's item ids equal the R.string values
            // compared in onListItemClick.
            return super.getItem(position).intValue();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = super.getView(position, convertView, parent);

            // The ViewItem is cached in the tag, so a recycled row skips the findViewById lookup.
            if(v.getTag() == null)
                v.setTag(new ViewItem(v));

            ViewItem item = (ViewItem) v.getTag();

            try
            {
                // Each item is a string resource ID. An ID with no resource leaves the row blank
                // instead of failing the whole list.
                item.text.setText(getResources().getString(getItem(position)));
            }
            catch (Exception e)
            {
                item.text.setText("");
                if(Data.DEBUG) Log.e("TunerApp", "Report Error Resource Id not found !");
            }

            return item.view;
        }

        class ViewItem
        {
            View view;
            TextView text;

            ViewItem(View parent)
            {
                view = parent;
                text = parent.findViewById(R.id.text);
            }
        }
    }


    /**
     * This Class is used to ping server with the Error reported by the user
     */
    public class SendErrorReport extends AsyncTask<String, Void, Integer>
    {
        /**
         * Bytes received by the app's UID, recorded just before the request, so that onPostExecute
         * can charge only the difference.
         */
        private long dataReceived;

        /**
         * The network type is read once, in the constructor, so usage is charged to the network
         * that was active when the report started.
         */
        private NetworkType type;


        public SendErrorReport(int stationID, long errorId)
        {
            type = Core.isNetworkAvailable();

            // Mobile and WiFi record the byte count and then fall through into default, which runs
            // the request. NotConnected sends nothing, and any other type sends without recording
            // the count.
            switch (type)
            {
                case NotConnected:
                    break;

                case Mobile:
                case WiFi:
                    dataReceived = TrafficStats.getUidRxBytes(Core.getUID());

                default:
                    execute(Network.getErrorReportURL(stationID, errorId));
            }
        }

        @Override
        protected Integer doInBackground(String... urls)
        {
            // The value stays -1 when the connection or the request fails.
            int response = -1;
            String url = urls[0];
            // A null URL returns null rather than -1. onPostExecute still runs and still charges
            // usage.
            if(url == null)		return null;

            URL nURL = null;
            HttpURLConnection conn = null;
            try
            {
                nURL = new URL(url);
                conn = (HttpURLConnection) nURL.openConnection();
                conn.connect();

                // Only the status code is read. The response body is never consumed.
                response = conn.getResponseCode();

                if(Data.DEBUG) Log.d("TunerApp", "Report Error : [ "+ response + " ]   " + url);
            }
            catch (MalformedURLException e)
            {
                if(Data.DEBUG) Log.w("TunerApp", "incorrect URL: " +url, e);
            }
            catch (IOException e)
            {
                if(Data.DEBUG) Log.w("TunerApp", "I/O error "+url, e);
            }
            catch (Exception e)
            {
                if(Data.DEBUG) Log.w("TunerApp", "Error while retrieving " +url, e);
            }
            finally
            {
                if (conn != null) conn.disconnect();
            }

            return response;
        }


        @Override
        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);

            // For example, 10,000 bytes before the request and 10,512 after it gives 512 bytes.
            long dataLast = 0;
            switch (type)
            {
                case NotConnected:
                    if(Data.DEBUG) Log.d("TunerApp", "Network NotConnected");
                    return;

                case Mobile:
                    dataLast = TrafficStats.getUidRxBytes(Core.getUID()) - dataReceived;

                    DataUsage.updateMobile(dataLast, false);
                    break;

                case WiFi:
                    dataLast = TrafficStats.getUidRxBytes(Core.getUID()) - dataReceived;

                    DataUsage.updateWiFi(dataLast, false);
                    break;

                // Other network types record no usage.
                default:
                    break;
            }
        }
    }
}
