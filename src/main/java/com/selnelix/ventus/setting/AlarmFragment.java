/*
 * Lets the user pick an alarm sound, either one of two bundled beeps or any audio file in the
 * media store, and keeps the choice in the "alarmFilePath" preference. When the view is built it
 * reads the saved choice, defaulting to "Beep1", ticks the matching beep box, then queries the
 * media store and lists every track by display name through MusicAdapter. MusicAdapter reads its
 * rows directly from the shared cursor and cached count. Tapping a track saves its file path,
 * previews it and unticks both beeps. Ticking a beep saves its name, re-binds the list and plays
 * the bundled sound. One MediaPlayer field serves every preview and is stopped when leaving with
 * back.
 */
package com.selnelix.ventus.setting;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.selnelix.ventus.R;
import com.selnelix.ventus.util.Util;

import java.util.ArrayList;

public class AlarmFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    private Cursor musiccursor;
    /**
     * Row count of musiccursor, taken once after the query; the adapter's getCount returns it.
     */
    private int count;
    private ListView alarmList;
    private ArrayAdapter<String> alarmAdapter;
    private ArrayList<String> mMusicList;
    private CheckBox beepOneChk, beepTwoChk;
    private MediaPlayer mMediaPlayer;
    /**
     * Holds "Beep1", "Beep2" or a media file path; getView compares it to each row's path to mark
     * the selected track.
     */
    private String savedFileName;
    private MusicAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alarm_fragment, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initView(View view) {
        // Must run first, because savedFileName is read just below. The checks use
        // equalsIgnoreCase, so a stored "beep1" also ticks the first box. A stored file path ticks
        // neither box here.
        checkForSavedAlarmFile();
        alarmList = (ListView) view.findViewById(android.R.id.list);
        alarmList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        Button backBtn = (Button) view.findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        beepOneChk = (CheckBox) view.findViewById(R.id.beep1_rb);
        beepOneChk.setOnClickListener(this);
        beepTwoChk = (CheckBox) view.findViewById(R.id.beep2_rb);
        beepTwoChk.setOnClickListener(this);
        if (savedFileName.equalsIgnoreCase("Beep1")) {
            beepOneChk.setChecked(true);
            beepTwoChk.setChecked(false);
        } else if (savedFileName.equalsIgnoreCase("Beep2")) {
            beepOneChk.setChecked(false);
            beepTwoChk.setChecked(true);
        }
        init_phone_music_grid();
    }

    public void checkForSavedAlarmFile() {
        savedFileName = Util.loadPrefrence("alarmFilePath", "Beep1", getActivity());
    }

    private void init_phone_music_grid() {
        System.gc();
        String[] proj = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.SIZE};
        // No selection or sort order is given, so every external audio row is listed in the
        // provider's order. List positions map one-to-one onto cursor rows.
        musiccursor = getActivity().managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                proj, null, null, null);
        count = musiccursor.getCount();
        adapter = new MusicAdapter(getActivity());
        alarmList.setAdapter(adapter);
        alarmList.setOnItemClickListener(musicgridlistener);
        alarmList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    private AdapterView.OnItemClickListener musicgridlistener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView parent, View v, int position, long id) {
            // The clicked position is used directly as the cursor row, because the adapter shows
            // cursor rows in order without filtering.
            int music_column_index = musiccursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            musiccursor.moveToPosition(position);
            String filename = musiccursor.getString(music_column_index);
            Util.savePreferences("alarmFilePath", filename, getActivity());
            savedFileName = filename;
            playMusic(filename);
            beepOneChk.setChecked(false);
            beepTwoChk.setChecked(false);
        }
    };

    public class MusicAdapter extends BaseAdapter {
        private LayoutInflater rowInflater = null;

        public MusicAdapter(Context c) {
            rowInflater = (LayoutInflater) c
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return count;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Each call moves the shared cursor to the row, shows its DISPLAY_NAME, and compares its
         * DATA path case-insensitively with savedFileName. On a match it checks that row in the
         * parent, which must be a ListView for the cast to work. A new row view is inflated each
         * time, and convertView is not reused.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            int music_column_index = musiccursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
            musiccursor.moveToPosition(position);
            String id = musiccursor.getString(music_column_index);
            int music_id = musiccursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
            musiccursor.moveToPosition(position);
            music_id = musiccursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            musiccursor.moveToPosition(position);
            String filename = musiccursor.getString(music_id);
            View vi = rowInflater.inflate(android.R.layout.simple_list_item_checked, null);
            CheckedTextView _title = (CheckedTextView) vi.findViewById(android.R.id.text1);
            _title.setText(id);
            if (filename.equalsIgnoreCase(savedFileName)) {
                ((ListView) parent).setItemChecked(position, true);
            }
            return vi;
        }
    }


    protected void playMusic(final String filename) {
        // The player is created lazily. It is shared with the beep previews in onClick, which
        // release it and replace it.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        try {
            // Only a playing player is reset before a new data source is set. prepare() is
            // synchronous, so start() follows it directly.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.reset();
            }
            mMediaPlayer.setDataSource(filename);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            // On any failure the player is replaced. The same file is tried again only when the
            // player was in the wrong state; a file that cannot be read or played is not.
            mMediaPlayer.release();
            mMediaPlayer = new MediaPlayer();
            if (e instanceof IllegalStateException) {
                playMusic(filename);
            }
        }
    }


    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                // Stopping the preview before leaving keeps a track from playing on after the
                // fragment is gone.
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                Util.goBack(this);
                break;
            case R.id.beep1_rb:
                // Only the click that leaves the box ticked changes anything, so unticking a beep
                // keeps the current choice. Re-binding the adapter makes every row run getView
                // again against the new savedFileName.
                if (beepOneChk.isChecked()) {
                    Util.savePreferences("alarmFilePath", "Beep1", getActivity());
                    savedFileName = "Beep1";
                    beepTwoChk.setChecked(false);
                    alarmList.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    // The old player is released before MediaPlayer.create returns a new player
                    // that is already prepared for the bundled beep.
                    if (mMediaPlayer != null) {
                        mMediaPlayer.release();
                    }
                    mMediaPlayer = MediaPlayer.create(getActivity(), R.raw.beep1);
                    mMediaPlayer.start();
                }
                break;
            case R.id.beep2_rb:
                if (beepTwoChk.isChecked()) {
                    Util.savePreferences("alarmFilePath", "Beep1", getActivity());
                    savedFileName = "Beep2";
                    beepOneChk.setChecked(false);
                    alarmList.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    if (mMediaPlayer != null) {
                        mMediaPlayer.release();
                    }
                    mMediaPlayer = MediaPlayer.create(getActivity(), R.raw.beep2);
                    mMediaPlayer.start();
                    Util.savePreferences("alarmFilePath", "Beep2", getActivity());
                }
                break;


        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }


}
