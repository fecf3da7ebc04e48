/*
 * Collects an email address and a message and posts them to a server endpoint for a station, then
 * reports the server's answer with a toast. getInstance stores the station id, or 0 when there is
 * no station. onClick checks the fields and constructs SendEmail, whose constructor starts the
 * task itself. The task records the app's received-byte counter before the request, and in
 * onPostExecute charges the difference to mobile or WiFi usage. The reply is read as a short code:
 * "1" succeeds and closes the dialog, "0" or no reply fails, and "2" means not supported.
 */
package ui.dialog;

import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import data.StationDTO;

import gr.evtabex.android.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import main.Core;
import main.Data;
import main.DataUsage;
import main.Utils;

import network.Network;
import network.NetworkType;

public class SendEmailDialog extends DialogFragment implements View.OnClickListener {

	private static final String StationID = "StationID";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setStyle(DialogFragment.STYLE_NO_TITLE, Data.getDialogThemeStyle());
	}
	
	EditText emailTxt;
	EditText messageTxt;
	Button sendIt;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.send_email_dialog, null, false);

		emailTxt = v.findViewById(R.id.send_email_email_edittext);
		messageTxt = v.findViewById(R.id.send_email_message_edittext);
		sendIt = v.findViewById(R.id.send_email_send_btn);
		sendIt.setOnClickListener(this);
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	public static SendEmailDialog getInstance(final StationDTO dto) {
		final SendEmailDialog dialog = new SendEmailDialog();
		final Bundle args = new Bundle();
		if ( dto != null ) {
			args.putInt(SendEmailDialog.StationID, dto.id);
		}
		else {
			// 0 stands for "no station"; onPostExecute uses it to close the dialog as soon as a
			// reply arrives.
			args.putInt(SendEmailDialog.StationID, 0);
		}
		dialog.setArguments(args);
		dialog.setStyle(DialogFragment.STYLE_NORMAL, Data.getDialogThemeStyle());
		return dialog;
	}

	public void onClick(View v) {
		final String email = emailTxt.getText().toString();
		final String message = messageTxt.getText().toString();
		
		// An address must be non-blank and must also pass Utils.isEmail.
		if ( Utils.isBlankText(email) || !Utils.isEmail(email) ) {
			Toast.makeText(getActivity(), R.string.send_email_validate_email, Toast.LENGTH_SHORT).show();
		}
		else if ( Utils.isBlankText(message) ) {
			Toast.makeText(getActivity(), R.string.send_email_validate_message, Toast.LENGTH_SHORT).show();
		}
		else {
			int id = getArguments().getInt(StationID, 0);
			// Constructing the task is enough to send; no separate execute call is needed here.
			new SendEmail(email, message, id);
		}
	}
	
	public class SendEmail extends AsyncTask<String, Void, String> {
		
		/**
		 * Network state is sampled once, when the task object is created, and that value decides
		 * both whether to start and how usage is charged at the end.
		 */
		private NetworkType type = Core.isNetworkAvailable();
		private long dataReceived;
		private int stationId;
		
		public SendEmail(final String email, final String message, int id) {
			switch (type) {
			case NotConnected:
				// Without a connection the task is never executed, so nothing is sent and no toast
				// appears.
				return;
			case WiFi:
			case Mobile:
				// Baseline of bytes received by this app. onPostExecute subtracts it, so 10,000
				// before and 10,800 after records 800 bytes.
				dataReceived = TrafficStats.getUidRxBytes(Core.getUID());
				break;
			}
			
			stationId = id;
			execute(Network.getSendEmailURL(id), email, message);
		}
		
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			
			URL url = null;
			URLConnection connection = null;
			
			OutputStream output = null;
            BufferedWriter writer = null;
            
            String key1;
            String value1;
            String key2;
            String value2;
			
			try {
				String param = params[0];
				// params are URL, email and message. Any invalid one returns null, which
				// onPostExecute reports as a failure.
				if ( param == null ) return null;
				
				param = params[1];
				if ( param == null || !Utils.isEmail(param) ) return null;
				
				param = params[2];
				if ( param == null || Utils.isBlankText(param) ) return null;
				
				url = new URL(params[0]);
				
				connection = (HttpURLConnection) url.openConnection();
				HttpURLConnection http = (HttpURLConnection) connection;
				http.setRequestMethod("POST");
				http.setDoInput(true);
				http.setDoOutput(true);
				
				key1 = "iemail";
				value1 = params[1];
				key2 = "imsg";
				value2 = params[2];
				
				key1 = URLEncoder.encode(key1, "UTF-8");
				value1 = URLEncoder.encode(value1, "UTF-8");
				key2 = URLEncoder.encode(key2, "UTF-8");
				value2 = URLEncoder.encode(value2, "UTF-8");
				
				// Form-encoded body. For example, the message "hi there" becomes imsg=hi+there,
				// and the "@" in the address becomes %40.
				String query = key1 + "=" + value1 + "&" + key2 + "=" + value2;
				
				output = http.getOutputStream();
				writer = new BufferedWriter(new OutputStreamWriter(output, "UTF-8"));
				
				writer.write(query);
				writer.flush();
				writer.close();
				output.close();
				
				http.connect();
				
				final int status = http.getResponseCode();
				if ( Data.DEBUG ) {
					Log.d("EvtabexAPP", "Send Email : [ " + status + " ]   " + params[0]);
				}
				
				// Only status 200 has its body read; any other status leaves result null.
				switch (status) {
				case HttpURLConnection.HTTP_OK:
					final BufferedReader br = new BufferedReader(new InputStreamReader(http.getInputStream()));
					StringBuilder sb = new StringBuilder();
					String line;
					// readLine drops line breaks, so a body of "1" plus a newline still compares
					// equal to "1".
					while ((line = br.readLine()) != null) {
						sb.append(line);
					}
					result = sb.toString();
					break;
				}
			}
			catch (IOException e) {
				if ( Data.DEBUG ) {
					Log.w("EvtabexAPP", "I/O error " + params[0], e);
				}
			}
			catch ( IllegalStateException e ) {
				if ( Data.DEBUG ) {
					Log.w("EvtabexAPP", "incorrect URL: " + params[0]);
				}
			}
			catch (Exception e) {
				if ( Data.DEBUG ) {
					Log.w("EvtabexAPP", "Error while retrieving " + params[0], e);
				}
            }
			finally {
				// Runs on every path, including the early returns, to release the connection.
				if ( connection != null ) {
					((HttpURLConnection) connection).disconnect();
				}
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			switch (type) {
			case NotConnected:
				if ( Data.DEBUG ) {
					Log.d("EvtabexAPP", "Network NotConnected");
				}
				return;
			case Mobile:
				DataUsage.updateMobile(TrafficStats.getUidRxBytes(Core.getUID()) - dataReceived, false);
				break;
			case WiFi:
				DataUsage.updateWiFi(TrafficStats.getUidRxBytes(Core.getUID()) - dataReceived, false);
				break;
			}

			// A dialog already closed or rotated away has no screen left to answer on.
			if ( getActivity() == null ) return;

			// Without a station the dialog closes whatever the result; the toast below still
			// shows.
			if ( stationId == 0 ) { 
				dismiss();
			}
			
			// Any other reply string shows nothing and leaves the dialog open.
			if ( result == null || result.equalsIgnoreCase("0") ) {
				Toast.makeText(getActivity(), R.string.send_email_result_failed, Toast.LENGTH_SHORT).show();
			}
			else if ( result.equalsIgnoreCase("1") ) {
				Toast.makeText(getActivity(), R.string.send_email_result_ok, Toast.LENGTH_SHORT).show();
				dismiss();
			}
			else if ( result.equalsIgnoreCase("2") ) {
				Toast.makeText(getActivity(), R.string.send_email_result_not_supported, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
