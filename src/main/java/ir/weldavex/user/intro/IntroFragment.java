/*
 * An intro page whose image resource, title and description arrive in the arguments Bundle from
 * newInstance and are applied when the view is created.
 */
package ir.weldavex.user.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ir.weldavex.user.R;

/** One intro page: an image, a title and a description. */
public class IntroFragment extends Fragment {

    /**
     * Keeps the values in arguments rather than fields, so the system can restore them when it
     * recreates the fragment.
     */
    public static IntroFragment newInstance(int imageRes, String title, String desc) {
        IntroFragment fragment = new IntroFragment();
        Bundle args = new Bundle();
        args.putInt("image", imageRes);
        args.putString("title", title);
        args.putString("desc", desc);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intro, container, false);
        // Expects the arguments from newInstance; a fragment created any other way has no
        // arguments here.
        Bundle args = getArguments();
        ((ImageView) view.findViewById(R.id.img_intro)).setImageResource(args.getInt("image"));
        ((TextView) view.findViewById(R.id.txt_intro_title)).setText(args.getString("title"));
        ((TextView) view.findViewById(R.id.txt_intro_desc)).setText(args.getString("desc"));
        return view;
    }
}
