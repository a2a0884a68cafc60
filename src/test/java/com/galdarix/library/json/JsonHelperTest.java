/*
 * Checks JsonHelper's reflection mapping in both directions. Annotated fields are written under
 * their given names, superclass fields first, while fields marked serialize=false, unannotated
 * fields and null values are left out. Reading goes through a setter when one exists, and any
 * rejection yields null instead of an exception. parseJsonObject gives nested JsonObject and
 * JsonArray access.
 */
package com.galdarix.library.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.library.json.annotation.JsonKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsonHelperTest {

    /**
     * sn is the only field of Header that appears in the output: secret opts out with
     * serialize=false, and task has no annotation.
     */
    static class Header {
        @JsonKey(name = "sn")
        private int sn = 7;
        @JsonKey(serialize = false)
        private String secret = "hidden";
        private Runnable task = new Runnable() {
            @Override
            public void run() {
            }
        };
    }

    /**
     * JsonKey and JsonField both map a field, so name and val each appear in the expected JSON.
     */
    static class Item {
        @JsonKey(name = "name")
        private String name;
        @JsonField(name = "val")
        private String value;

        Item() {
        }

        Item(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    static class Message extends Header {
        @JsonKey(name = "devId")
        private String deviceId = "dev1";
        @JsonKey(name = "attrs")
        private List<Item> items = Arrays.asList(new Item("a", "1"));
        /**
         * Left null, so its absence from the expected string shows null fields are skipped.
         */
        @JsonKey(name = "note")
        private String note;
    }

    /**
     * The only constructor is private, yet fromJson still builds a State; the value goes through
     * setState, which adds STATUS_ and throws for any other text.
     */
    static class State {
        @JsonKey(name = "state")
        private String state;

        private State() {
        }

        public void setState(String state) {
            if (!state.matches("CONNECTED|OFFLINE")) {
                throw new IllegalArgumentException(state);
            }
            this.state = "STATUS_" + state;
        }
    }

    @Test
    public void writesAnnotatedNamesSuperclassFirstAndSkipsHiddenValues() {
        // Header's sn comes before Message's own fields, and each class keeps its declaration
        // order.
        assertEquals("{\"sn\":7,\"devId\":\"dev1\",\"attrs\":[{\"name\":\"a\",\"val\":\"1\"}]}",
                JsonHelper.toJson(new Message()));
    }

    @Test
    public void nestsSerialisedBodyUnderItsName() {
        JsonObject root = new JsonObject();
        root.put("device_oper_req", JsonHelper.toJson(new Item("a", "1")));
        // A serialised body nests as a JSON object, while a string that is not valid JSON stays a
        // quoted string.
        root.put("text", "{not json}");
        assertEquals("{\"device_oper_req\":{\"name\":\"a\",\"val\":\"1\"},\"text\":\"{not json}\"}",
                root.toJsonString());
    }

    @Test
    public void readsBackThroughSettersAndNestedLists() {
        Message message = JsonHelper.fromJson(
                "{\"sn\":3,\"devId\":\"d\",\"attrs\":[{\"name\":\"x\",\"val\":\"2\"}]}", Message.class);
        assertEquals(3, ((Header) message).sn);
        assertEquals("x", message.items.get(0).name);
        assertEquals("2", message.items.get(0).value);

        assertEquals("STATUS_CONNECTED", JsonHelper.fromJson("{\"state\":\"CONNECTED\"}", State.class).state);
        // READY fails the setter's pattern, so the whole result is null, as it is for input that
        // is not JSON.
        assertNull(JsonHelper.fromJson("{\"state\":\"READY\"}", State.class));
        assertNull(JsonHelper.fromJson("not json", State.class));
    }

    @Test
    public void parsesNestedObjectsAndArrays() {
        JsonObject json = JsonHelper.parseJsonObject("{\"a\":{\"ret\":5},\"list\":[{\"mac\":\"m\"}]}");
        assertEquals(5, json.getJsonObject("a").getInt("ret"));
        assertEquals("m", json.getJsonArray("list").getJsonObject(0).getString("mac"));
        // A top-level array is not an object, so the result is null.
        assertNull(JsonHelper.parseJsonObject("[1]"));
    }
}
