package com.renbenix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.junit.Test;

public class JsonUtilsTest {

	public static class Item {
		public long id;
		public String name;
		public int count;
		public List<String> tags;
	}

	@Test
	public void beanFromJsonAndBack() {
		Item item = JsonUtils.jsonToBean("{\"name\":\"苹果\",\"id\":7,\"tags\":[\"a\",\"b\"],\"extra\":1}", Item.class);
		assertEquals(7, item.id);
		assertEquals("苹果", item.name);
		assertEquals(0, item.count);
		assertEquals(2, item.tags.size());
		// fields in declaration order, nulls left out
		item.tags = null;
		assertEquals("{\"id\":7,\"name\":\"苹果\",\"count\":0}", JsonUtils.objectToJson(item));
	}

	@Test
	public void listOfBeans() {
		List<Item> list = JsonUtils.jsonToList("[{\"id\":1,\"name\":\"a\"},{\"id\":2}]",
				new TypeToken<List<Item>>() {
				}.getType());
		assertEquals(2, list.size());
		assertEquals(Item.class, list.get(1).getClass());
		assertEquals("a", list.get(0).name);
		assertEquals(2, list.get(1).id);
		assertNull(list.get(1).name);
	}

	@Test(expected = JsonSyntaxException.class)
	public void badJsonThrows() {
		JsonUtils.jsonToList("{\"id\":1}", new TypeToken<List<Item>>() {
		}.getType());
	}
}
