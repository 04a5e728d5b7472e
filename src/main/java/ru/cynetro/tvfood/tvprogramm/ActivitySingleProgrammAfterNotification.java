/*
 * Shows the details of one TV programme, opened with the programme's database id and a title as
 * intent extras. init runs after the layout's views are injected. It puts the title in the
 * toolbar, loads the Programm by id, and fills the time, title, both descriptions and the image.
 * If no row matches the id, the views keep their layout defaults. The Up button just closes the
 * activity.
 */
package ru.cynetro.tvfood.tvprogramm;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.database.Programm;
import ru.cynetro.tvfood.utils.Log;
import ru.cynetro.tvfood.utils.Utils;

@EActivity
public class ActivitySingleProgrammAfterNotification extends ActionBarActivity {

	@Extra
	String title;
	@Extra
	long programmId;

	@ViewById(R.id.my_awesome_toolbar)
	Toolbar toolbar;
	@ViewById
	TextView textViewTvTime, textViewTvTitle, textViewTvProgrammDescription, textViewTvShortDescription;
	@ViewById
	ImageView imageViewTvChild;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// On tablets the window is made floating before super.onCreate and setContentView run.
		if(Utils.isItTablet(this)){
			Utils.setupFloatingWindow(this);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_programm);
	}

	@AfterViews
	void init() {
		setSupportActionBar(toolbar);
		getSupportActionBar().setElevation(0);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(title);
		Log.d("programm id: " + programmId);
		// findById gives null when no row has this id, and the check below then skips filling the
		// views.
		Programm programm = Programm.findById(Programm.class, programmId);
		if (programm != null) {
			textViewTvProgrammDescription.setText(programm.getDescription());
			textViewTvShortDescription.setText(programm.getShort_description());
			textViewTvTime.setText(programm.getTimestart());
			textViewTvTitle.setText(programm.getTitle());
			ImageLoader.getInstance().displayImage("http://img.tveda.ru/" + programm.getPhoto(), imageViewTvChild);
		}
	}

	@OptionsItem(android.R.id.home)
	void onHomeClick(){
		finish();
	}
}
