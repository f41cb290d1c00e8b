package kaos.notification.im;

/**
 * Groups live in a fixed array of 256 slots, each holding up to 256 users; index 0 is the unnamed
 * group that the constructor creates.
 */
public class Presence_Manager
{
	private class Group
	{
		String name;
		int count = 0;
		int current;
		String user_name[] = new String[256];
		String JID[] = new String[256];
		String presence[] = new String[256];
		public Group()
		{
		}
	}
	int count = 0;
	int current;
	Group group_list[] = new Group[10];
	public Presence_Manager()
	{
		// Replaces the 10-slot array from the field initializer with 256 slots before the first
		// group is added.
		group_list = new Group[256];
		// Creates group 0 with the empty name; removeGroup refuses to remove it.
		addGroup ("");
	}
	//add a new group to the group list
	//return -1 if group allready exists
	//returns the number of groups on success
	public int addGroup(String nGroup)
	{
		current = 0;
		if(group_list[0]== null)
		{
			group_list[count] = new Group();
			group_list[count].name = nGroup;
			current = count;
			count++;
		}
		else
		{
			while(current < count - 1 && group_list[current].name.compareTo(nGroup)!=0 )
			{
				current++;
			}
			if(group_list[current].name.compareTo(nGroup)==0)
			{
				return -1;
			}
			else
			{
				group_list[count] = new Group();
				group_list[count].name = nGroup;
				current = count;
				count++;
			}
		}
		return count;
	}
	public void removeGroup(String oGroup)
	{
		if(oGroup.equals("")) return;
		current=0;
		while(current < count - 1 && group_list[current].name.compareTo(oGroup)!=0)
		{
			current++;
		}
		if(group_list[current].name.compareTo(oGroup)==0)
		{
			while(group_list[current+1]!=null)
			{
				group_list[current] = group_list[current+1];
				current++;
			}
			count--;
		}
	}
	//add a user to a group in the group_list
	//returns index of the the group, or -1 if the user is already in it
	public int addToGroup(String oGroup, String nUser, String nJID ,String nPresence)
	{
		current=0;
		int gcurrent=0;
		//first thing we do its to find the group
		current = getGroup(oGroup);
		// Index 0 (the unnamed group) and -1 (not found) both fall into the else branch, which
		// adds a new group holding the user.
		if(current > 0)
		{
			// The loop stops when either the name or the JID matches, so a user matching on either
			// one is treated as already present.
			while(gcurrent < group_list[current].count && !group_list[current].user_name[gcurrent].equals(nUser)&& !group_list[current].JID[gcurrent].equals(nJID))
			{
				gcurrent++;
			}
			if(gcurrent == group_list[current].count)
			{
				group_list[current].user_name[group_list[current].count] = nUser;
				group_list[current].JID[group_list[current].count] = nJID;
				group_list[current].presence[group_list[current].count] = nPresence;
				group_list[current].count++;
			}
			else
			{
				return -1;
			}
			return current;
		}
		else
		{
			group_list[count] = new Group();
			current = count;
			count++;
			group_list[current].name = oGroup;
			group_list[current].user_name[group_list[current].count] = nUser;
			group_list[current].JID[group_list[current].count] = nJID;
			group_list[current].presence[group_list[current].count] = nPresence;
			group_list[current].count++;
		}
		return current;
	}
	public void removeFromGroup(String oGroup, String oUser)
	{
		current=0;
		int gcurrent=0;
		current = getGroup(oGroup);
		if(current>0)
		{
			while(gcurrent < group_list[current].count && group_list[current].user_name[gcurrent].compareTo(oUser)!=0)
			{
				gcurrent++;
			}
			if(gcurrent == group_list[current].count)
			{
				return;
			}
			else
			{
				while(group_list[current].user_name[gcurrent]!= null)
				{
					group_list[current].user_name[gcurrent] = group_list[current].user_name[gcurrent+1];
					group_list[current].JID[gcurrent] = group_list[current].JID[gcurrent+1];
					group_list[current].presence[gcurrent] = group_list[current].presence[gcurrent+1];
					gcurrent++;
				}
				group_list[current].count--;
			}
		}
	}
	/*
	* a function which tryes to update the whole list.
	* We have to pass the User_name, not the JabberID
	* */
	public void updatePresence(String oUser, String nPresence)
	{
		current=0;
		int gcurrent=0;
		current = 0;
		// Sets the presence on every entry with this user name, in every group, and records the
		// last match in that group's current field.
		while(current<count)
		{
			gcurrent = 0;
			while(gcurrent< group_list[current].count)
			{
				if(group_list[current].user_name[gcurrent].compareTo(oUser)==0)
				{
				group_list[current].presence[gcurrent] = nPresence;
				group_list[current].current = gcurrent;
				}
				gcurrent++;
			}
			current++;
		}
	}
	public void updatePresence(String oGroup, String oUser, String nPresence)
	{
		current=0;
		int gcurrent=0;
		current = getGroup(oGroup);
		if(current>0)
		{
			while(gcurrent< group_list[current].count)
			{
				if(group_list[current].user_name[gcurrent].compareTo(oUser)==0)
				{
					group_list[current].presence[gcurrent] = nPresence;
					group_list[current].current = gcurrent;
				}
				gcurrent++;
			}
		}
	}
	public String getPresence(String oUser)
	{
		current=0;
		int gcurrent=0;
		boolean found = false;
		// Searches every group by string equality and returns the presence of the first match.
		while(current < count)
		{
			for(gcurrent = 0; gcurrent < group_list[current].count; gcurrent++)
			{
				if(group_list[current].user_name[gcurrent].equals(oUser))
					return group_list[current].presence[gcurrent];
			}
			current++;
		}
		
		return "";
	}
	
	public String getPresence(String uJID,String uGroup)
	{
		// A group name that is not found gives -1, for which an empty string is returned.
		int g_index = getGroup(uGroup);
		if(g_index < 0) return "";
		for(int u_index = 0;u_index<group_list[g_index].count;u_index++)
		{
			if(group_list[g_index].JID[u_index].equals(uJID))
			{
				return group_list[g_index].presence[u_index];
			}
		}
		return "";
	}
	
	//will return the index number in the gruop_list which holds this
	//groupname
	//returns -1 is no group was found with this id
	private int getGroup(String gName)
	{
		int index = 0;
		while(index < count)
		{
			if(group_list[index].name.equals(gName))
			{
				return index;
			}
			index++;
		}
		return -1;
	}
	

}
