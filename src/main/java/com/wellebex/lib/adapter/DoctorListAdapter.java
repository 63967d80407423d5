/*
 * Binds doctors to a single row layout showing avatar, name, title, department and specialty.
 * TypedAdapter calls getTypedView to inflate a row and getTypedViewValue to fill it; with one
 * type, each row is interchangeable.
 */
package com.wellebex.lib.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.fragment.FlagImageView;
import com.wellebex.lib.util.TypedAdapter;
import com.wellebex.medclientengine.object.DoctorData;
import com.wellebex.medutilities.ImageUtils;

import java.util.List;

/**
 * 医生列表：头像（专家标记）、姓名、职称、科室、擅长
 */
public class DoctorListAdapter extends TypedAdapter<DoctorData> {

	public DoctorListAdapter(List<DoctorData> data) {
		super(data);
	}

	@Override
	protected int getType(int position) {
		return 0;
	}

	@Override
	protected int getTypeCount() {
		return 1;
	}

	@Override
	protected View getTypedView(int position, int type, ViewGroup parent) {
		// Inflating with parent and false keeps the parent's layout params without attaching the
		// row twice.
		return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doctor_list, parent, false);
	}

	@Override
	protected void getTypedViewValue(ViewGroup parent, View v, int position, int type) {
		DoctorData doc = getItem(position);
		FlagImageView avatar = (FlagImageView) v.findViewById(R.id.doctor_list_avatar);
		((TextView) v.findViewById(R.id.doctor_list_name_text)).setText(doc.getName());
		((TextView) v.findViewById(R.id.doctor_list_title_text)).setText(doc.getTitle());
		((TextView) v.findViewById(R.id.doctor_list_dept_text)).setText(doc.getDepName());
		((TextView) v.findViewById(R.id.doctor_list_goodat_text)).setText(doc.getGoogAt());
		// Any nonzero expert value sets the flag, which FlagImageView draws as a badge over the
		// avatar.
		avatar.setFlag(doc.getExpert() != 0);
		// The image loads into the same avatar view, so the badge drawn in onDraw sits above it.
		ImageUtils.loadDocImage(parent.getContext(), doc.getImage(), 5, avatar);
	}
}
