package com.calrolin.omnimoto.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrolin.omnimoto.config.AppConfiguration;
import com.calrolin.omnimoto.fragments.parent.CommonFragment;
import com.calrolin.omnimoto.manager.FragmentsManager;
import com.calrolin.omnimoto.models.Lesson;
import com.calrolin.omnimoto.preferences.PreferencesManager;
import com.edimotive.omnimoto.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class LessonDetailFragment extends CommonFragment implements OnClickListener {
	private TextView lessonTitle, lessonText, lessonIntroText;
	private Lesson lesson;

	private RelativeLayout videoView;
	private ImageView videoImageView;
	private Button enlargeFont, decreaseFont;
	private ImageButton shareButton;

	// Text sizes from the layout, before the stored offset is applied
	private float titleBaseSize, introBaseSize, textBaseSize;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_lesson_detail,
				container, false);

		FragmentsManager.getInstance().getMainActivity().getBrandButton()
				.setVisibility(View.GONE);
		FragmentsManager.getInstance().getMainActivity().getSearchButton()
				.setVisibility(View.VISIBLE);
		FragmentsManager.getInstance().getMainActivity().getMenuButton()
				.setVisibility(View.VISIBLE);
		FragmentsManager.getInstance().getMainActivity().getLeftButton()
				.setVisibility(View.GONE);
		FragmentsManager.getInstance().setHeaderLogo();
		FragmentsManager.getInstance().getMainActivity()
				.setHeaderImageResource(R.drawable.logo_school);

		enlargeFont = (Button) rootView.findViewById(R.id.enlarge_font);
		enlargeFont.setTypeface(AppConfiguration
				.getBoldAppFont(getActivity()));
		decreaseFont = (Button) rootView.findViewById(R.id.decrease_font);
		decreaseFont.setTypeface(AppConfiguration
				.getDefaultAppFont(getActivity()));

		enlargeFont.setOnClickListener(this);
		decreaseFont.setOnClickListener(this);

		videoImageView = (ImageView) rootView.findViewById(R.id.video_image);
		lessonTitle = (TextView) rootView.findViewById(R.id.lesson_title);
		lessonText = (TextView) rootView.findViewById(R.id.lesson_text);
		videoView = (RelativeLayout) rootView.findViewById(R.id.video_view);
		lessonIntroText = (TextView) rootView.findViewById(R.id.lesson_intro);
		shareButton = (ImageButton) rootView.findViewById(R.id.share_button);
		shareButton.setOnClickListener(this);

		lessonTitle.setTypeface(AppConfiguration
				.getBoldAppFont(getActivity()));
		lessonText.setTypeface(AppConfiguration
				.getDefaultAppFont(getActivity()));
		lessonIntroText.setTypeface(AppConfiguration
				.getDefaultAppFont(getActivity()));

		titleBaseSize = lessonTitle.getTextSize();
		introBaseSize = lessonIntroText.getTextSize();
		textBaseSize = lessonText.getTextSize();

		if (lesson != null) {
			loadData();
		}
		return rootView;
	}

	public void setLesson(Lesson lesson) {
		this.lesson = lesson;
		if (lessonTitle != null) {
			loadData();
		}
	}

	private void loadData() {
		lessonTitle.setText(lesson.getTitle());
		lessonText.setText(lesson.getText());
		lessonIntroText.setText(lesson.getIntrotext());
		loadVideo();
		updateTextsSize();
		if(lesson.getPhotos().size() > 0) {
			FragmentsManager.getInstance().getMainActivity().getBrandButton().setText("Foto");
			FragmentsManager.getInstance().getMainActivity().getBrandButton().setVisibility(View.VISIBLE);
			FragmentsManager.getInstance().getMainActivity().getBrandButton().setOnClickListener(this);
		}
	}

	private void loadVideo() {
		ImageLoader.getInstance().displayImage(lesson.getImg(), videoImageView);
		videoView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("vnd.youtube:" + lesson.getVideoyoutube()));
				intent.putExtra("VIDEO_ID", lesson.getVideoyoutube());
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + lesson.getVideoyoutube())));
				}
			}
		});
	}

	private void updateTextsSize() {
		PreferencesManager pref = new PreferencesManager(getActivity());
		int textsSize = pref.getIntPreference("OmniAutoCharSize", 0);
		lessonTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleBaseSize + textsSize);
		lessonIntroText.setTextSize(TypedValue.COMPLEX_UNIT_PX, introBaseSize
				+ textsSize);
		lessonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textBaseSize + textsSize);
	}

	@Override
	public void onClick(View v) {
		if (v == shareButton) {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, lesson.getUrl());
			startActivity(Intent.createChooser(sendIntent, "Condividi"));
		} else if (v == enlargeFont) {
			PreferencesManager pref = new PreferencesManager(getActivity());
			int textsSize = pref.getIntPreference("OmniAutoCharSize",
					0);
			if (textsSize != 5) {
				textsSize++;
				pref.putIntPreference("OmniAutoCharSize",
						textsSize);
				updateTextsSize();
			}
		} else if (v == decreaseFont) {
			PreferencesManager pref = new PreferencesManager(getActivity());
			int textsSize = pref.getIntPreference("OmniAutoCharSize",
					0);
			if (textsSize != -5) {
				textsSize--;
				pref.putIntPreference("OmniAutoCharSize",
						textsSize);
				updateTextsSize();
			}
		} else if(v == FragmentsManager.getInstance().getMainActivity().getBrandButton()) {
			LessonGalleryFragment frag = new LessonGalleryFragment();
			frag.setPhotos(lesson.getPhotos());
			FragmentsManager.getInstance().setContentFragment(frag);
		}
	}
}
