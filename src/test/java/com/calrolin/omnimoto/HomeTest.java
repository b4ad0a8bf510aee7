package com.calrolin.omnimoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import com.edimotive.omnimoto.R;

import org.junit.Test;

public class HomeTest extends AppTestCase {

	@Test
	public void homeShowsBoxesBrandsAndSponsor() throws Exception {
		waitFor(() -> ((LinearLayout) find(R.id.home_boxes_top)).getChildCount() > 0);
		System.out.println(texts(find(R.id.content_frame)));
		System.out.println(menuNames());
	}
}
