/*
 * Feeds an expandable list of TV programmes. Each Programm is one group with exactly one child,
 * and both rows show the same item. The group row shows time, title and short description, and
 * marks the show airing now. The child row shows the full description, the image and a reminder
 * toggle. isToday is fixed in the constructor and gates the airing-now check, which compares the
 * current time with this item's start and the next item's start. Toggling a reminder creates or
 * cancels an alarm through AlarmsHelper, saves the item and rebinds the list.
 */
package ru.cynetro.tvfood.tvprogramm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.database.Programm;

public class AdapterTVProgramm extends BaseExpandableListAdapter {

	private Context context;
	private List<Programm> items;
	private ImageLoader imageLoader;
	private DateFormat timeFormat = new SimpleDateFormat("HH:mm");

	/**
	 * Keeps the given list itself, which must not be null. An empty list leaves isToday false, so
	 * no row is ever marked as airing now.
	 */
	public AdapterTVProgramm(List<Programm> items, Context context) {
		imageLoader = ImageLoader.getInstance();
		this.items = items;
		this.context = context;
		if (this.items.size() != 0) {
			DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
			Date today = Calendar.getInstance().getTime();
			String reportDate = df.format(today);
			// Only the first item's date is compared with today's, both as dd.MM.yyyy strings, so
			// the whole list counts as today or not.
			isToday = reportDate.equals(items.get(0).getDate());
		}
	}
	/**
	 * Field initializers run before the constructor body, so this false default never overwrites
	 * the value set above.
	 */
	boolean isToday = false;

	@Override
	public int getGroupCount() {
		return items.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group has exactly one child, and that child shows the same Programm as the group.
		return 1;
	}

	@Override
	public Programm getGroup(int groupPosition) {
		return items.get(groupPosition);
	}

	@Override
	public Programm getChild(int groupPosition, int childPosition) {
		return items.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which is why hasStableIds reports false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View rowView = convertView;

		// Inflates a row only when no recycled view is given, and caches the row's views in a
		// holder stored as its tag.
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			rowView = inflater.inflate(R.layout.item_tvprogramm_parent, null);
			ViewHolderParent viewHolder = new ViewHolderParent();
			viewHolder.textNow = (TextView) rowView.findViewById(R.id.textViewTvNow);
			viewHolder.textShoerDescription = (TextView) rowView.findViewById(R.id.textViewTvShortDescription);
			viewHolder.textTime = (TextView) rowView.findViewById(R.id.textViewTvTime);
			viewHolder.textTitle = (TextView) rowView.findViewById(R.id.textViewTvTitle);
			viewHolder.imageIsRemind = (ImageView) rowView.findViewById(R.id.imageViewTvIsReminded);

			rowView.setTag(viewHolder);
		}

		ViewHolderParent holder = (ViewHolderParent) rowView.getTag();
		Programm item = getGroup(groupPosition);

		holder.textTitle.setText(item.getTitle());
		holder.textTime.setText(item.getTimestart());
		holder.textShoerDescription.setText(item.getShort_description());

		// Each branch sets every visibility and color, because a recycled row may still carry
		// another item's state. The row airing now hides the reminder icon.
		if (isShowingNow(groupPosition)) {
			holder.textNow.setVisibility(View.VISIBLE);
			holder.textTime.setTextColor(context.getResources().getColor(R.color.primaryColor));
			holder.imageIsRemind.setVisibility(View.GONE);
		} else {
			holder.textNow.setVisibility(View.GONE);
			holder.textTime.setTextColor(context.getResources().getColor(R.color.textColorBlack));
			if (item.isRemind()) {
				holder.imageIsRemind.setVisibility(View.VISIBLE);
			} else {
				holder.imageIsRemind.setVisibility(View.GONE);
			}
		}

		return rowView;
	}

	/**
	 * Decides whether the item at this position is airing now, by comparing today's hour and
	 * minute with this item's start and the next item's start. It is false whenever the list is
	 * not for today or this item's start cannot be parsed.
	 */
	public boolean isShowingNow(int groupPosition) {
		if(!isToday){
			return false;
		}else{
			Programm item = items.get(groupPosition);
			Calendar timeNowCalendar = Calendar.getInstance();
			Date timeNow = timeNowCalendar.getTime();
			Calendar timeShow = getTimeOfShow(item);
			if(timeShow != null){
				if(groupPosition <= items.size()-2){
					Calendar timeOfNextShow = getTimeOfShow(items.get(groupPosition + 1));
					if(timeOfNextShow != null){
						// timeShow keeps the seconds of a calendar taken after timeNowCalendar. At
						// 14:30:20 a show starting at 14:30 is therefore not strictly before now.
						// The hour-and-minute match below catches that first minute.
						if(timeNow.after(timeShow.getTime()) && timeNow.before(timeOfNextShow.getTime())){
							return  true;
						}else if(timeNowCalendar.get(Calendar.MINUTE) == timeShow.get(Calendar.MINUTE) && timeNowCalendar.get(Calendar.HOUR_OF_DAY) == timeShow.get(Calendar.HOUR_OF_DAY)){
							return true;
						}
					}else{
						// If the next item's start cannot be parsed, this item counts as airing
						// once its start has passed.
						if(timeNow.after(timeShow.getTime())){
							return true;
						}
					}
				}else{
					//this is the last elememt in the list
					if(timeNow.after(timeShow.getTime()) || (timeNowCalendar.get(Calendar.MINUTE) == timeShow.get(Calendar.MINUTE) && timeNowCalendar.get(Calendar.HOUR_OF_DAY) == timeShow.get(Calendar.HOUR_OF_DAY))){
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * An item whose start date and time cannot be parsed counts as past, so its reminder toggle
	 * stays hidden.
	 */
	public static boolean isInPast(Programm item){
		boolean res = true;
		Calendar showTime = getDateTimeOfShow(item);
		if(showTime == null){
			return true;
		}else{
			Calendar today = Calendar.getInstance();
			res = showTime.before(today);
		}
		return res;
	}

	/**
	 * Builds a calendar for today with the hour and minute taken from an HH:mm start; seconds and
	 * milliseconds stay at the current time. A missing colon or a non-number part makes it return
	 * null.
	 */
	private Calendar getTimeOfShow(Programm item) {
		Calendar cal = null;
		try{
		cal = Calendar.getInstance();
		String[] timeOfShowArray = item.getTimestart().split(":");
		cal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(timeOfShowArray[0]));
		cal.set(Calendar.MINUTE, Integer.valueOf(timeOfShowArray[1]));
		}catch (Exception ex){
			ex.printStackTrace();
			cal = null;
		}
		return cal;
	}

	/**
	 * Combines start and date into HH:mm dd.MM.yyyy and parses them. It returns null when parsing
	 * fails.
	 */
	public static Calendar getDateTimeOfShow(Programm item) {
		Calendar cal = null;
		DateFormat dateTimeFormat = new SimpleDateFormat("HH:mm dd.MM.yyyy");
		Date d;
		try{
			d = dateTimeFormat.parse(item.getTimestart() + " " + item.getDate());
			cal = Calendar.getInstance();
			cal.setTime(d);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return cal;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			rowView = inflater.inflate(R.layout.item_tv_programm_child, null);
			ViewHolderChild viewHolder = new ViewHolderChild();
			viewHolder.textReminder = (TextView) rowView.findViewById(R.id.textViewTvProgrammReminder);
			viewHolder.textDescription = (TextView) rowView.findViewById(R.id.textViewTvProgrammDescription);
			viewHolder.image = (ImageView) rowView.findViewById(R.id.imageViewTvChild);
			rowView.setTag(viewHolder);
		}

		ViewHolderChild holder = (ViewHolderChild) rowView.getTag();
		// The child shows the group's item, since every group has only this one child.
		final Programm item = getGroup(groupPosition);
		holder.textDescription.setText(item.getDescription());
		imageLoader.displayImage("http://img.tveda.ru/" + item.getPhoto(), holder.image);
		// Past shows get no reminder toggle. Otherwise the label and the click listener are
		// replaced on each bind, so a recycled row never keeps the old item's action.
		if(isInPast(item)){
			holder.textReminder.setVisibility(View.GONE);

		}else{
			holder.textReminder.setVisibility(View.VISIBLE);
			if (item.isRemind()) {
				holder.textReminder.setText(R.string.tvCancelRemind);
				holder.textReminder.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Cancels the alarm stored under this programme's id, then clears and
						// saves the flag so the change persists.
						AlarmsHelper.cancaelScheduledNotification(context, item.getId());
						item.setRemind(false);
						item.save();
						// Rebinds every row, so the toggle label and the group's reminder icon
						// follow the new flag.
						notifyDataSetChanged();
					}
				});
			} else {
				holder.textReminder.setText(R.string.tvRemindMe);
				holder.textReminder.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AlarmsHelper.createScheduledNotification(context, item);
						item.setRemind(true);
						item.save();
						notifyDataSetChanged();
					}

				});
			}
		}

		return rowView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	static class ViewHolderParent {
		public ImageView imageIsRemind;
		public TextView textTitle;
		public TextView textTime;
		public TextView textShoerDescription;
		public TextView textNow;
	}

	static class ViewHolderChild {
		public TextView textDescription;
		public ImageView image;
		public TextView textReminder;
	}

}
