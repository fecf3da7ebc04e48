/*
 * Runs the now-playing screen for one station: logo, description lines, what's-on text, elapsed
 * playing time, play/stop, mute, favorite, a popup menu and an optional banner ad. The station is
 * a parcelable argument, read again in each handler rather than kept in a field. getInstance
 * registers the fragment with PlayerService before onCreateView runs, so view fields can still be
 * null when a callback arrives. User actions do not drive playback directly; they send messages to
 * MainScreen.handler (PlayerFragment.handler for calls), and the shown play and buffering state is
 * refreshed from PlayerService in onPlayerStateChanged.
 */
package ui.player;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import data.AlarmData;
import data.LiveDTO;
import data.StationDTO;

import gr.evtabex.android.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import main.Ads;
import main.Core;
import main.Data;
import main.EvtabexAdListener;
import main.Messages;
import main.ads.AdsManager;
import main.analytics.Event;
import main.analytics.Param;

import player.PlayerService;
import player.PlayerStateListener;
import player.WhatsOnListener;

import ui.CustomFragment;
import ui.MainScreen;
import ui.dialog.TimePickerFragment;
import ui.dialog.WebDialog;

public class PlayNow extends CustomFragment implements WhatsOnListener, TimePickerFragment.TimePickerResult, View.OnClickListener, PlayerStateListener {

    /**
     * Argument key for the station; getInstance writes it and every handler reads it.
     */
    private static final String Station = "Station";
    /**
     * Request codes given to setTargetFragment for the two time pickers; onTimePicker switches on
     * them to tell the pickers apart.
     */
    private final int RequestSleeper = 10, RequestAlarm = 11;
    ImageView logo;
    TextView textLine01, textLine02;
    TextView whatsOnTV;
    View playStopBtn, favoriteBtn, menuBtn;
    TextView playingTime;
    View adContainer, adClose, muteBtn;
    FrameLayout adBannerView;
    ProgressBar progressBar;
    /**
     * Set in onCreateView when the station id equals AdsManager.DEMO_STATION_ID, and passed to the
     * ad loader.
     */
    boolean isDemoStation = false;

    public static PlayNow getInstance(StationDTO station) {
        PlayNow fragment = new PlayNow();
        Bundle args = new Bundle();
        args.putParcelable(Station, station);
        fragment.setArguments(args);
        PlayerService.setWhatsOnListener(fragment);
        PlayerService.setPlayerStateListener(fragment);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates against the container without attaching, then caches every view; mute,
        // favorite, play/stop and ad close share onClick, while the menu button gets its own
        // listener in setupMenu.
        View view = inflater.inflate(R.layout.play_now, container, false);
        logo = view.findViewById(R.id.play_now_logo);
        textLine01 = view.findViewById(R.id.play_now_text_line01);
        textLine02 = view.findViewById(R.id.play_now_text_line02);
        whatsOnTV = view.findViewById(R.id.play_now_whatsOn);
        playStopBtn = view.findViewById(R.id.play_now_play_stop);
        playStopBtn.setOnClickListener(this);
        muteBtn = view.findViewById(R.id.play_now_mute);
        muteBtn.setOnClickListener(this);
        favoriteBtn = view.findViewById(R.id.play_now_favorite);
        favoriteBtn.setOnClickListener(this);
        menuBtn = view.findViewById(R.id.play_now_menu);
        playingTime = view.findViewById(R.id.play_now_time);
        adBannerView = view.findViewById(R.id.play_now_ad_view);
        adContainer = view.findViewById(R.id.play_now_ad_container);
        adClose = view.findViewById(R.id.play_now_ad_close);
        adClose.setOnClickListener(this);
        progressBar = view.findViewById(R.id.play_now_buffering);
        final StationDTO station = getArguments().getParcelable(Station);
        if (station != null) {
            isDemoStation = station.id == AdsManager.DEMO_STATION_ID;
            // The first line prefers the station's undertext and falls back to its categories; the
            // second joins city and country with a comma, so city A and country B give "A, B".
            if (TextUtils.isEmpty(station.undertext))
                textLine01.setText(station.getCategoriesToString());
            else
                textLine01.setText(station.undertext);
            textLine02.setText(station.city + ", " + station.country);
            Core.downloadImages.download(station.getBigLogo(), logo);
            // Starts the once-a-second elapsed-time refresh, which only starts when a station is
            // present.
            playingTime.post(updateTime);
            favoriteBtn.setSelected(Data.favorites.isFavorite(station.id));
        }
        // Selected means sound on, so the button starts selected when the service is not muted.
        muteBtn.setSelected(!PlayerService.isMute());
        setupMenu(menuBtn);
        return view;
    }

    /**
     * Runs after onCreateView, so adContainer is null only when the layout lacks it. The banner
     * load waits 4000 ms, four seconds, and is skipped once the banner has been closed, since the
     * closed flag is static on AdsManager and outlives this fragment.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        /*
        Check if ad container is null. No need to proceed to load
        */
        if (adContainer == null) {
            return;
        }

        /*
        Hide the container while the banner ad loads
         */
        adContainer.setVisibility(View.GONE);

        /*
        Load the banner after a short delay, unless the user has closed it
         */
        if (!AdsManager.PLAY_NOW_BANNER_CLOSED)
            adBannerView.postDelayed(() -> {
                /*
                Skip if the banner view is missing
                */
                if (adBannerView == null)
                    return;

                /*
                Load the banner ad and switch between ad and logo on the result
                 */
                Ads.loadAdForPlayer(adBannerView, isDemoStation, new EvtabexAdListener() {
                    // On success the banner is shown and the logo made invisible, which keeps its
                    // layout space; each change is posted to the view's own queue and wrapped so a
                    // view that can no longer be changed does not crash the callback.
                    @Override
                    public void onAdLoadSuccess() {
                        if (adContainer != null)
                            adContainer.post(() -> {
                                try {
                                    adContainer.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    /*
                                    Ignored: the view may no longer be usable
                                     */
                                }
                            });
                        if (logo != null)
                            logo.post(() -> {
                                try {
                                    logo.setVisibility(View.INVISIBLE);
                                } catch (Exception e) {
                                    /*
                                    Ignored: the view may no longer be usable
                                     */
                                }
                            });
                    }

                    // Failure restores the default look: no ad container and a visible logo.
                    @Override
                    public void onAdLoadFailure() {
                        if (adContainer != null)
                            adContainer.post(() -> {
                                try {
                                    adContainer.setVisibility(View.GONE);
                                } catch (Exception e) {
                                    /*
                                    Ignored: the view may no longer be usable
                                     */
                                }
                            });
                        if (logo != null)
                            logo.post(() -> {
                                try {
                                    logo.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    /*
                                    Ignored: the view may no longer be usable
                                     */
                                }
                            });
                    }
                });
            }, 4000);
    }

    /**
     * Logs a view-item event on each resume, then resyncs the play button and buffering bar, since
     * player state may have changed while the fragment was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        StationDTO station = getArguments().getParcelable(Station);
        if (station != null)
            addEvent(Event.VIEW_ITEM, null, String.valueOf(station.id), station.name);
        onPlayerStateChanged();
    }

    /**
     * Shows PlayerService's playing time and reposts itself 1000 ms later, so the single post from
     * onCreateView keeps the clock updating every second.
     */
    Runnable updateTime = () -> {
        playingTime.setText(PlayerService.getPlayingTime());
        playingTime.postDelayed(this.updateTime, 1000);
    };

    @Override
    public void onChanged(String text) {
        // The second line is shown only while there is no what's-on text; the what's-on view then
        // falls back to the station's extra line, or to empty text without a station.
        textLine02.setVisibility(TextUtils.isEmpty(text) ? View.VISIBLE : View.GONE);
        if (whatsOnTV != null)
            if (!TextUtils.isEmpty(text)) {
                whatsOnTV.setText(text);
            } else {
                StationDTO station = getArguments().getParcelable(Station);
                if (station != null) {
                    whatsOnTV.setText(station.getExtraLine());
                } else {
                    whatsOnTV.setText("");
                }
            }
    }

    /**
     * The popup is built on each tap from the current arguments; the about, schedule, playlist and
     * call entries are shown only when the station supports them, and a tap does nothing without a
     * station.
     */
    private void setupMenu(View view) {
        view.setOnClickListener(v -> {
            final StationDTO station = getArguments().getParcelable(Station);
            if (station != null) {
                final Context context = view.getContext();
                PopupMenu popup = new PopupMenu(context, view);
                Menu menu = popup.getMenu();
                popup.getMenuInflater().inflate(R.menu.player, menu);

                MenuItem item = menu.findItem(R.id.menu_about);
                item.setVisible(station.hasWebsite());
                item = menu.findItem(R.id.menu_schedule);
                item.setVisible(station.hasSchedule());
                item = menu.findItem(R.id.menu_playlist);
                item.setVisible(station.supportWhatsOn());
                item = menu.findItem(R.id.menu_call);
                item.setVisible(station.hasTel());

                popup.setOnMenuItemClickListener(menuItem -> {
                    // Every menu choice is consumed here and routed to onMenuClicked.
                    onMenuClicked(menuItem.getItemId());
                    return true;
                });
                popup.show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closing hides the ad, restores the logo and sets the static flag that stops later
            // loads in onActivityCreated.
            case R.id.play_now_ad_close:
                if (adContainer != null) {
                    adContainer.setVisibility(View.GONE);
                    logo.setVisibility(View.VISIBLE);
                }
                AdsManager.PLAY_NOW_BANNER_CLOSED = true;
                break;
            case R.id.play_now_favorite:
                // The button changes only when add or remove reports success, so a failed change
                // leaves it matching the stored favorites; the analytics event is logged either
                // way.
                StationDTO station = getArguments().getParcelable(Station);
                if (station != null) {
                    boolean isFavorite = Data.favorites.isFavorite(station.id);
                    if (isFavorite) {
                        if (Data.favorites.removeStation(station))
                            favoriteBtn.setSelected(false);
                    } else {
                        if (Data.favorites.addStation(getContext(), station))
                            favoriteBtn.setSelected(true);
                    }
                    addEvent("player_add_favourite", null);
                }
                break;

            case R.id.play_now_mute:
                // The button is toggled first. The message then depends on the service's mute
                // state: PLAYER_VOLUME_UNMUTE while muted, PLAYER_VOLUME_MUTE otherwise.
                v.setSelected(!v.isSelected());
                if (PlayerService.isMute())
                    MainScreen.handler.sendEmptyMessage(Messages.PLAYER_VOLUME_UNMUTE);
                else
                    MainScreen.handler.sendEmptyMessage(Messages.PLAYER_VOLUME_MUTE);
                addEvent("player_mute", null);
                break;

            case R.id.play_now_play_stop:
                // Selection after the toggle decides the message. When selected, PLAYER_PLAY carries the
                // live bitrate as first argument and the live URL as payload; otherwise PLAYER_STOP is
                // sent. A station without live data sends nothing.
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    StationDTO stationDTO = getArguments().getParcelable(Station);
                    if (stationDTO != null) {
                        LiveDTO liveDTO = stationDTO.getLiveDTO();
                        if (liveDTO != null)
                            MainScreen.handler.obtainMessage(Messages.PLAYER_PLAY, liveDTO.liveBitrate, 0, liveDTO.getLiveUrl()).sendToTarget();
                    }
                } else
                    MainScreen.handler.sendEmptyMessage(Messages.PLAYER_STOP);
                addEvent("player_play", null);
                break;
        }
    }

    /**
     * Handles one popup choice and logs a player_more_info_menu event with the chosen action as
     * ITEM_ID. action stays null when no branch sets it, such as about without a website, and the
     * event is still sent with that null value.
     */
    void onMenuClicked(int resID) {
        final StationDTO station = getArguments().getParcelable(Station);
        if (station == null) return;
        String action = null;

        addEvent("player_more_info_menu_open", null);

        switch (resID) {
            case R.id.menu_about: {
                if (station.hasWebsite()) {
                    WebDialog.getInstance(getString(R.string.dialog_about_title), station.profileURL).show(getFragmentManager(), WebDialog.class.getName());
                    action = "about";
                }
                addEvent("player_more_info_menu_open", null);
                break;
            }
            case R.id.menu_call:
                // The call request goes to PlayerFragment.handler, not MainScreen.handler.
                PlayerFragment.handler.sendEmptyMessage(Messages.MENU_CALL);
                action = "call";
                break;
            case R.id.menu_playlist:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.menu_player_playlist);
                ListView listView = new ListView(getActivity());
                // Builds the playlist dialog in code: a plain ListView with one simple text row
                // per Data.getPlaylist() entry.
                listView.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, Data.getPlaylist()));
                builder.setView(listView);
                AlertDialog dialog = builder.create();
                dialog.show();
                action = "playlists";
                break;
            case R.id.menu_schedule:
                if (station.hasSchedule()) {
                    WebDialog.getInstance(getString(R.string.dialog_schedule_title), station.scheduleURL).show(getFragmentManager(), WebDialog.class.getName());
                    action = "schedule";
                }
                break;
            case R.id.menu_alarm:
                // The alarm picker starts at the current time; its result returns through
                // onTimePicker with RequestAlarm.
                TimePickerFragment alarmPicker = TimePickerFragment.instance(Calendar.getInstance(), R.string.time_dialog_alarm_title);
                alarmPicker.setTargetFragment(this, RequestAlarm);
                alarmPicker.show(getFragmentManager(), TimePickerFragment.class.getName());
                action = "alarm";
                break;
            case R.id.menu_sleeper:
                // The sleeper picker starts at 0 hours 30 minutes because its result is read as a
                // duration, not a clock time.
                Calendar startTime = Calendar.getInstance();
                startTime.set(Calendar.HOUR_OF_DAY, 0);
                startTime.set(Calendar.MINUTE, 30);
                TimePickerFragment sleeperPicker = TimePickerFragment.instance(startTime, R.string.time_dialog_sleeper_title);
                sleeperPicker.setTargetFragment(this, RequestSleeper);
                sleeperPicker.show(getFragmentManager(), TimePickerFragment.class.getName());
                action = "sleeper";
                break;
        }
        Map<Param, String> value = new HashMap<>();
        value.put(Param.ITEM_ID, action);
        addEvent("player_more_info_menu", value);
    }

    /**
     * Turns a picked time into a message for MainScreen.handler, depending on which picker sent
     * it.
     */
    @Override
    public void onTimePicker(int id, int hourOfDay, int minute) {
        switch (id) {
            case RequestSleeper:
                Calendar now = Calendar.getInstance();
                // Sleeper: the hours and minutes are added to now, so picking 1:15 at 22:00 gives
                // 23:15, shown as a relative span and sent as epoch milliseconds in SET_SLEEPER.
                Calendar sleepTime = Calendar.getInstance();
                sleepTime.add(Calendar.HOUR_OF_DAY, hourOfDay);
                sleepTime.add(Calendar.MINUTE, minute);
                Toast.makeText(getActivity(), getResources().getString(R.string.sleeper_close) + " " + DateUtils.getRelativeTimeSpanString(sleepTime.getTimeInMillis(), now.getTimeInMillis(), DateUtils.MINUTE_IN_MILLIS), Toast.LENGTH_SHORT).show();
                MainScreen.handler.obtainMessage(Messages.SET_SLEEPER, sleepTime.getTimeInMillis()).sendToTarget();
                break;
            case RequestAlarm:
                Calendar tempNow = Calendar.getInstance();
                // Alarm: the picked clock time is set on today with seconds zeroed, and if that
                // time has already passed it moves to the next day. At 22:00, picking 07:15 gives
                // 07:15 the next day.
                Calendar alarmTime = Calendar.getInstance();
                alarmTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                alarmTime.set(Calendar.MINUTE, minute);
                alarmTime.set(Calendar.SECOND, 0);
                if (alarmTime.before(tempNow))
                    alarmTime.add(Calendar.DAY_OF_YEAR, 1);

                // The "@" in the alarm_setup string is replaced by the relative time until the
                // alarm.
                String text = getResources().getString(R.string.alarm_setup).replace("@", DateUtils.getRelativeTimeSpanString(alarmTime.getTimeInMillis(), tempNow.getTimeInMillis(), DateUtils.MINUTE_IN_MILLIS));
                Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
                StationDTO station = getArguments().getParcelable(Station);
                // The toast appears even when no alarm is sent; SET_ALARM needs a station with
                // live data, and carries the time, live URL, name and logo.
                if (station != null) {
                    LiveDTO liveDTO = station.getLiveDTO();
                    if (liveDTO != null) {
                        MainScreen.handler.obtainMessage(Messages.SET_ALARM, new AlarmData(alarmTime.getTimeInMillis(), liveDTO.getLiveUrl(), station.name, station.getLogo())).sendToTarget();
                    }
                }
                break;
        }
    }

    @Override
    public void onPlayerStateChanged() {
        // State 30 is the player's buffering state
        if (progressBar != null)
            progressBar.setVisibility(PlayerService.getState() == 30 ? View.VISIBLE : View.GONE);
        // Selection mirrors PlayerService.isPlaying(), the state that the play toggle in onClick
        // starts from.
        if (playStopBtn != null)
            playStopBtn.setSelected(PlayerService.isPlaying());
    }
}
