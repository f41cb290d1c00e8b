package kaos.vlik;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/*
 * A generic translator that can be configured to interpret
 * any updates.
 */
public class GenericTranslator implements ObservationTranslator {

    // observation type to TranslationEntry
    Map _dict = new HashMap();

    /**
     * Each entry is keyed by its trigger; a later entry with the same trigger replaces an earlier
     * one.
     */
    public GenericTranslator(List entries){
        Iterator it = entries.iterator();
        while(it.hasNext()){
            TranslationEntry entry = (TranslationEntry)it.next();
            _dict.put(entry.getTrigger(), entry);
        }
    }


    /**
     * Returns a fresh copy, so callers may modify it without touching the dictionary.
     */
    public List getUpdateTypes(){
        return new ArrayList(_dict.keySet());
    }

    public void update(String observableID,
                       String updateType,
                       Object update){
        // Find the entry and apply the update:
        ObservationTranslationEntry entry =
        (ObservationTranslationEntry)_dict.get(updateType);
        // Update types with no configured entry are silently ignored.
        if(entry == null){
            return;
        }
        entry.update(observableID,updateType,update);
    }
}
