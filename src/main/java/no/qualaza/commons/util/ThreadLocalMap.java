/*
 * Map whose contents are private to the calling thread. One shared singleton forwards each
 * operation to a HashMap held in a ThreadLocal, so two threads using getInstance see different
 * entries under the same keys. Views from keySet, values and entrySet are the current thread's
 * live backing collections. clear empties the thread's map and then detaches it; the next access
 * creates a fresh, empty map.
 */
package no.qualaza.commons.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ThreadLocalMap implements Map<Object, Object> {
    
    private static final ThreadLocalMap INSTANCE = new ThreadLocalMap();
    
    
    /**
     * withInitial means get never returns null: the first access on a thread creates an empty
     * HashMap, so even a read such as containsKey allocates one.
     */
    private static final ThreadLocal<Map<Object, Object>> THREAD_LOCAL_MAP = ThreadLocal.withInitial(HashMap::new);
    
    
    public static ThreadLocalMap getInstance() {
        return INSTANCE;
    }
    
    
    private ThreadLocalMap() {
    }
    
    
    @Override
    public void clear() {
        // Emptying before removal means views obtained earlier from keySet, values or entrySet
        // also end up with no entries.
        THREAD_LOCAL_MAP.get().clear();
        THREAD_LOCAL_MAP.remove();
    }
    
    
    @Override
    public boolean containsKey(Object key) {
        return THREAD_LOCAL_MAP.get().containsKey(key);
    }
    
    
    @Override
    public boolean containsValue(Object value) {
        return THREAD_LOCAL_MAP.get().containsValue(value);
    }
    
    
    @Override
    public Set<Entry<Object, Object>> entrySet() {
        return THREAD_LOCAL_MAP.get().entrySet();
    }
    
    
    @Override
    public Object get(Object key) {
        return THREAD_LOCAL_MAP.get().get(key);
    }
    
    
    @Override
    public boolean isEmpty() {
        return THREAD_LOCAL_MAP.get().isEmpty();
    }
    
    
    @Override
    public Set<Object> keySet() {
        return THREAD_LOCAL_MAP.get().keySet();
    }
    
    
    @Override
    public Object put(Object key, Object value) {
        return THREAD_LOCAL_MAP.get().put(key, value);
    }
    
    
    @Override
    public void putAll(Map<? extends Object, ? extends Object> m) {
        THREAD_LOCAL_MAP.get().putAll(m);
    }
    
    
    @Override
    public Object remove(Object key) {
        return THREAD_LOCAL_MAP.get().remove(key);
    }
    
    
    @Override
    public int size() {
        return THREAD_LOCAL_MAP.get().size();
    }
    
    
    @Override
    public Collection<Object> values() {
        return THREAD_LOCAL_MAP.get().values();
    }
}
