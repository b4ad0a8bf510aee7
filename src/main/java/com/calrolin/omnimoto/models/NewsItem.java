/*
 * Holds a link and title from a JSON item, falling back to "_links.self.href" when "href" is
 * empty.
 */
package com.calrolin.omnimoto.models;

import org.json.JSONObject;

public class NewsItem {
	
	public String href, title;
	
	public NewsItem(JSONObject item){
		
		if(item != null) {
			
			href = item.optString("href");
			
			// If "_links" or "self" is absent, the caught NullPointerException leaves href as the
			// empty string.
			if(href == null || href.equals("")) {
				
				// Se "href" stringa vuota, cerca il Self alternativo
				try {
					JSONObject _links = item.optJSONObject("_links");
					JSONObject self = _links.optJSONObject("self");
					href = self.optString("href");
				} catch(NullPointerException e) {
				}
				
			}
			
			title = item.optString("title");
		}
		
	}

}
