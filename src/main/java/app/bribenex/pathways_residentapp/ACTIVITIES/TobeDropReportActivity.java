/*
 * Shows every student record from the local database as a two-column card grid, lets the user
 * narrow it with a search box, and passes the chosen student on to LeaveForm. onCreate binds the
 * views and calls showStudentDataList, which fills two lists: allStudentDetailList as the
 * unchanging source and filteredstudentDetail_ArrayList as what the adapter displays. Each
 * keystroke rebuilds the filtered list from the full one and installs a fresh adapter. Tapping a
 * card stores the student in the "Login" preferences before opening LeaveForm. Caught exceptions
 * are printed and, when NetworkConnection reports a connection, sent through DeviceInfo with a
 * label naming where they happened.
 */
package app.bribenex.pathways_residentapp.ACTIVITIES;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.bribenex.pathways_residentapp.CONSTANTS.DbHelper;
import app.bribenex.pathways_residentapp.CONSTANTS.DeviceInfo;
import app.bribenex.pathways_residentapp.CONSTANTS.NetworkConnection;
import app.bribenex.pathways_residentapp.HELPERS.StudentDetailsS;
import app.bribenex.pathways_residentapp.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class TobeDropReportActivity extends AppCompatActivity {


    public static final String TAG = "TobeDropReportActivity";

    ImageView tobedrop_backbutton;
    EditText tobedrop_searchmembers;
    RecyclerView recyclerView_dropstudent;
    TextView tobedrop_countt;
    LinearLayout empty_image;

    /**
     * Backs the adapter: getItemCount and onBindViewHolder read this list directly, so it is
     * refilled before each new adapter is set.
     */
    ArrayList<StudentDetailsS> filteredstudentDetail_ArrayList = new ArrayList<>();
    /**
     * Full set of loaded records that every search runs against; the search never changes it,
     * which is how clearing the query brings everything back.
     */
    ArrayList<StudentDetailsS> allStudentDetailList = new ArrayList<>();

    /**
     * Raw result of db.getalldata(), copied item by item into both lists above.
     */
    List<StudentDetailsS> studentDetailList;

    DbHelper db;
    ProgressDialog progress;
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_to_be_drop_report);

            progress = new ProgressDialog(TobeDropReportActivity.this);
            progress.setMessage("Please wait...");
            progress.setCanceledOnTouchOutside(false);

            empty_image = findViewById(R.id.empty_image);
            tobedrop_searchmembers = findViewById(R.id.tobedrop_searchmembers);
            tobedrop_backbutton = findViewById(R.id.tobedrop_backbutton);
            tobedrop_countt = findViewById(R.id.tobedrop_countt);
            recyclerView_dropstudent = findViewById(R.id.recyclerView_dropstudent);


            // Two cards per row.
            recyclerView_dropstudent.setLayoutManager(new GridLayoutManager(TobeDropReportActivity.this, 2));

            // The "Login" preferences are where a card tap writes the selected student.
            preferences = getSharedPreferences("Login", MODE_PRIVATE);

            // Loads and displays the data before the listeners below are attached, on the main
            // thread.
            showStudentDataList();

        // Same effect as onBackPressed: open Allowedsection and finish this screen so it is not
        // left on the back stack.
        tobedrop_backbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TobeDropReportActivity.this, Allowedsection.class);
                    startActivity(intent);
                    finish();
                }
            });

            tobedrop_searchmembers.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // A non-empty query keeps records whose name, roll number or class name
                    // contains it, ignoring case; for example "10" keeps a record with roll "A10"
                    // and one with class "10B".
                    if (s.toString().length() > 0) {
                        filteredstudentDetail_ArrayList.clear();
                        for (int i = 0; i < allStudentDetailList.size(); i++) {
                            // Both the field values and the query are lowercased, so the contains
                            // checks are case-insensitive.
                            String name = allStudentDetailList.get(i).getName().toLowerCase();
                            String rollno = allStudentDetailList.get(i).getRoll_no().toLowerCase();
                            String classname = allStudentDetailList.get(i).getClass_name().toLowerCase();
                            if (name.toLowerCase().contains(s.toString().toLowerCase()) || rollno.toLowerCase().contains(s.toString().toLowerCase()) || classname.toLowerCase().contains(s.toString().toLowerCase())) {
                                filteredstudentDetail_ArrayList.add(allStudentDetailList.get(i));
                            }
                        }
                        // A new adapter is set instead of notifying the old one; it picks up the
                        // freshly filled filtered list.
                        recyclerView_dropstudent.setAdapter(new RecyclerAdapter());


                    } else {
                        // An empty query copies every record back from the full list.
                        filteredstudentDetail_ArrayList.clear();
                        filteredstudentDetail_ArrayList.addAll(allStudentDetailList);
                        recyclerView_dropstudent.setAdapter(new RecyclerAdapter());
                    }

                    // The count label shows the number of matches, for example 0 when nothing
                    // matches.
                    tobedrop_countt.setText(String.valueOf(filteredstudentDetail_ArrayList.size()));

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

        } catch (final Exception e) {
          progress.dismiss();
            e.printStackTrace();
            // Reporting runs on the UI thread and only when a network connection is reported; the
            // third DeviceInfo argument labels the failing step.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    progress.dismiss();

                    boolean status = new NetworkConnection().isConnected(getApplicationContext());
                    if(status) {
                        DeviceInfo info = new DeviceInfo(getApplicationContext(),e.toString(),"TobeDropReportActivity,  oncreate");
                        info.getTelephony();
                        info.sendData();
                    }

                }
            });

        }

    }

    /**
     * Reads all student rows from DbHelper, copies them into both lists and either shows the grid
     * with the count or, when there are no rows, shows the empty placeholder with a count of 0.
     */
    private void showStudentDataList() {
        try {
            // Only the filtered list is cleared here; allStudentDetailList is appended to as it
            // stands.
            filteredstudentDetail_ArrayList.clear();
            db = DbHelper.getInstance(TobeDropReportActivity.this);
            // The database is opened just for the read and closed right after, and the returned
            // list is used after close.
            db.open();

            studentDetailList = db.getalldata();

            db.close();

            for (StudentDetailsS item : studentDetailList) {
                    filteredstudentDetail_ArrayList.add(item);
                    allStudentDetailList.add(item);
            }

            // With at least one row the grid is shown and filled; otherwise the empty_image
            // placeholder replaces it.
            if (filteredstudentDetail_ArrayList.size() > 0) {
                empty_image.setVisibility(View.GONE);
                recyclerView_dropstudent.setVisibility(View.VISIBLE);
                tobedrop_countt.setText(String.valueOf(filteredstudentDetail_ArrayList.size()));
                recyclerView_dropstudent.setAdapter(new RecyclerAdapter());
            } else {
                tobedrop_countt.setText(String.valueOf(0));
                empty_image.setVisibility(View.VISIBLE);
                recyclerView_dropstudent.setVisibility(View.GONE);
            }

        } catch (final Exception e) {
            progress.dismiss();
          e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    progress.dismiss();
                    boolean status = new NetworkConnection().isConnected(getApplicationContext());
                    if(status) {
                        DeviceInfo info = new DeviceInfo(getApplicationContext(),e.toString(),"TobeDropReportActivity,  show showing list");
                        info.getTelephony();
                        info.sendData();
                    }

                }
            });

        }
    }

    /**
     * Holds no data of its own; every count and bind goes to the activity's filtered list, so that
     * list is the one to change before setting an adapter.
     */
    private class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.RecyclerViewHolder> {

        /**
         * Shared by all binds, so it holds whichever row was bound last, not necessarily the one a
         * click refers to.
         */
        StudentDetailsS helper;

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rlayout_students_details, parent, false);
            return new RecyclerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerViewHolder holder, final int position) {
            try {
                helper = filteredstudentDetail_ArrayList.get(position);

                holder.txt_studentName.setText(helper.getName());
                holder.txt_studentroll.setText(helper.getRoll_no());
                holder.txt_studentClass.setText(helper.getClass_name());

                // Picasso loads the student image, showing nopicture while loading and on failure.
                Picasso.get().load(helper.getStudentImage()).placeholder(R.drawable.nopicture).error(R.drawable.nopicture).into(holder.profile_image);

                // The listener captures the position given at bind time and uses it when the card
                // is tapped.
                holder.holder_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Re-reads the record by position at click time, because the shared helper
                        // field may since have been overwritten by binding another row.
                        helper = filteredstudentDetail_ArrayList.get(position);

                        SharedPreferences.Editor editor = preferences.edit();

                        // Stores the selected student's id, name and roll number, sets statusss to
                        // "1", and overwrites the from-date, to-date and remarks keys with empty
                        // strings.
                        editor.putString("statusss", "1");
                        editor.putInt("studentid", helper.getId());
                        editor.putString("namee", helper.getName());
                        editor.putString("studentrollnumber", helper.getRoll_no());
                        editor.putString("fromdatee1", "");
                        editor.putString("todatee1", "");
                        editor.putString("remarkss", "");
                        // apply updates the in-memory preferences at once and writes to disk in
                        // the background, so the values are readable when LeaveForm starts.
                        editor.apply();

                        Intent intent = new Intent(TobeDropReportActivity.this, LeaveForm.class);
                        startActivity(intent);
                        // This screen is finished so going back does not return to it.
                        finish();

                    }
                });

            } catch (final Exception e) {
                    e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        progress.dismiss();

                        boolean status = new NetworkConnection().isConnected(getApplicationContext());
                        if(status) {
                            DeviceInfo info = new DeviceInfo(getApplicationContext(),e.toString(),"TobeDropReportActivity, recycleradapter");
                            info.getTelephony();
                            info.sendData();
                        }

                    }
                });

            }

        }

        @Override
        public int getItemCount() {
            return filteredstudentDetail_ArrayList.size();
        }

        /**
         * Caches the view lookups for one card layout so binding does not search the view tree
         * again.
         */
        class RecyclerViewHolder extends RecyclerView.ViewHolder {

            TextView txt_studentName, txt_studentroll, txt_studentClass, textView_available;
            ImageView profile_image;
            LinearLayout holder_layout;
            CardView cardviewdataa;

            RecyclerViewHolder(View view) {
                super(view);
                try {
                    // Lookups run on itemView, the inflated rlayout_students_details passed in
                    // from onCreateViewHolder.
                    holder_layout = itemView.findViewById(R.id.holder_layout);
                    profile_image = itemView.findViewById(R.id.profile_image);
                    txt_studentName = itemView.findViewById(R.id.txt_studentName);
                    txt_studentroll = itemView.findViewById(R.id.txt_studentroll);
                    txt_studentClass = itemView.findViewById(R.id.txt_studentClass);
                    textView_available = itemView.findViewById(R.id.textView_available);
                    cardviewdataa = itemView.findViewById(R.id.cardviewdataa);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public void onBackPressed() {

        // Back navigation opens Allowedsection explicitly and finishes this activity rather than
        // relying on the default back-stack behaviour.
        Intent intent = new Intent(TobeDropReportActivity.this, Allowedsection.class);
        startActivity(intent);
        finish();
    }


}
