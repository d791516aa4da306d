/*
 * Keeps an ordered set of stereotype names: each name is trimmed, and blanks and duplicates are
 * dropped. toString joins the remaining names with commas.
 */
package jp.co.evnolor.EAImport;

import java.util.ArrayList;
import java.util.List;

public final class StereotypeList 
{
    private List<String> items = new ArrayList<>();
    
    public StereotypeList() 
    {
    }

    /**
     * For example, " a, b,a,," gives the items a and b, which print back as "a,b".
     */
    public StereotypeList(String stereotypes) 
    {
        if(!stereotypes.contains(","))
        {
            add(stereotypes);
            return;
        }
        
        String[] splits = stereotypes.split(",");
        for(String stereotype : splits)
        {
            add(stereotype);
        }
    }
    
    public StereotypeList(String[] stereotypes) 
    {
        for(String stereotype : stereotypes)
        {
            add(stereotype);
        }
    }
    
    /**
     * Each item from the other list passes through add, so no duplicates are created.
     */
    public final void addAll(StereotypeList items)
    {
        for(String item : items.items)
        {
            this.add(item);
        }
    }
    
    public final void add(String item)
    {
        item = item.trim();
        if(item.length() == 0)
            return;
        if(items.contains(item))
            return;
        items.add(item);
    }
    
    public final boolean isEmpty()
    {
        return items.isEmpty();
    }
    
    @Override
    public final String toString()
    {
        // Appends a comma after each item and then removes the last one; an empty list gives "".
        String ret = "";
        for( String curItem : items )
        {
            ret += curItem + ",";
        }
        
        if (ret.endsWith( "," ))
        {
            return ret.substring( 0, ret.length() - 1 );
        }
        else
        {
            return ret;
        }
    }

    public final boolean contains(String stereotype)
    {
        return items.contains(stereotype);
    }

    public final void remove(String stereotype)
    {
        items.remove(stereotype);
    }
}
