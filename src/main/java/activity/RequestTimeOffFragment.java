/*
 * A time-off request form in which the user picks one of two causes. onCreateView inflates
 * fragment_request_time_off, wires both the image button and the cause text to a picker dialog
 * through addChooseLeaveTypeOnButton, and makes back open MainActivity. A pick writes its label
 * into txtLeaveType. CallWebService answers a GetEmpLeaveType broadcast by dismissing pd, and
 * shows an error toast for any other action.
 */
package activity;

import aa2.network2.hrmsmobileapp2.R;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class RequestTimeOffFragment extends Fragment {
    /**
     * Holds the chosen cause label; it starts with whatever text the layout gives it.
     */
    TextView txtLeaveType;
    ImageButton photoButton;
    ProgressDialog pd,pd2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Looks up imageButton and txtLeaveType in the fragment's own view. Picking a cause writes its
     * label into txtLeaveType.
     */
    public void addChooseLeaveTypeOnButton(View rootView) {

        // The lookups use the view passed in, so this must run after inflation; onCreateView calls
        // it with the fresh root view.
        photoButton = (ImageButton) rootView.findViewById(R.id.imageButton);
        txtLeaveType = (TextView) rootView.findViewById(R.id.txtLeaveType);

        photoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                final String str_Cause = getResources().getString(R.string.choose_cause);
                final String str_Cause_W = getResources().getString(R.string.work_out_side);
                final String str_Cause_F = getResources().getString(R.string.forgot_finger_scan);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setIcon(R.drawable.ic_get_app_grey600);
                builder.setTitle(str_Cause);

                // select_dialog_singlechoice draws radio-style rows here, while the text-view
                // dialog below uses select_dialog_item, so the two entry points look different. In
                // both, setAdapter closes the dialog on the first tap.
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice);
                // The order of adds fixes the index passed as "which": 0 is work_out_side and 1 is
                // forgot_finger_scan.
                arrayAdapter.add(str_Cause_W);
                arrayAdapter.add(str_Cause_F);
                // Cancel only closes the dialog, so txtLeaveType keeps its previous text.
                builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                       }
                });
                builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "which" indexes the adapter; for example, 1 returns the
                        // forgot_finger_scan string, which then becomes the text shown.
                        String strName = arrayAdapter.getItem(which);
                        txtLeaveType.setText(strName);
                                }
                            });
                builder.show();
                        }
                    });

        // Tapping the text itself opens the same two-cause dialog, so the cause can be changed
        // from either control.
        txtLeaveType.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                final String str_Cause = getResources().getString(R.string.choose_cause);
                final String str_Cause_W = getResources().getString(R.string.work_out_side);
                final String str_Cause_F = getResources().getString(R.string.forgot_finger_scan);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setIcon(R.drawable.ic_get_app_grey600);
                builder.setTitle(str_Cause);

                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item);
                arrayAdapter.add(str_Cause_W);
                arrayAdapter.add(str_Cause_F);
                builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String strName = arrayAdapter.getItem(which);
                        txtLeaveType.setText(strName);
                    }
                });
                builder.show();
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_request_time_off, container, false);
        addChooseLeaveTypeOnButton(rootView);

        // Focus in touch mode is required for the root view to receive the back key in the
        // listener below.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Back, on its release, opens MainActivity. Both back events are consumed; other
                // keys are left to the system.
                if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    Intent mainActivity = new Intent(getActivity(), MainActivity.class);
                    startActivity(mainActivity);

                }
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        return rootView;
    }

    /**
     * Dismisses pd for every action received. Only GetEmpLeaveType is accepted; any other action
     * shows an error toast and returns.
     */
    private class CallWebService extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            pd.dismiss();
            if (intent.getAction().equals("GetEmpLeaveType")) {
                // nothing to do for the leave type response
            } else {
                Toast.makeText(getActivity(), "Error : BroadcastReceiver unknown intent filter", Toast.LENGTH_SHORT).show();
                return;
            }

        }
    }
}
