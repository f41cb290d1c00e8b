/*
 * Abstract base for a test program that builds and shows the agent dialog when it is constructed.
 * It turns the dialog's two button callbacks into calls to subclass hooks, handing over each
 * domain selection as a Vector. Agent names already accepted are skipped, and a failed dialog
 * build ends the JVM.
 */
package kaos.policy.enforcement.test;

import java.util.Vector;

import kaos.core.service.directory.KAoSAgentDirectoryServiceProxy;

public abstract class Driver
{
  public Driver( KAoSAgentDirectoryServiceProxy dirProxy  )
  {
     ad = new AgentDialog( dirProxy );

     if( !ad.init(this) )
     {
        System.exit(0);
     }

     // Subclass constructors run only after this one returns, so the dialog is already visible
     // before any subclass field is initialized.
     ad.setVisible( true );
  }

  public void displayPressed()
  {
    System.out.println("Driver.displayPressed...");
    Object[] listOfDomains = ad.getDomainsFromDialog();
    Vector guardDomains = new Vector(listOfDomains.length);
    for( int i = 0; i <  listOfDomains.length; i++ )
    {
      guardDomains.add( listOfDomains[i] );
    }
    System.out.println("Driver.guardDomains: " + guardDomains );

    String guardName =  ad.getGuardText();
    System.out.println("Driver.guardName: " + guardName );
    setGuardInfo(guardDomains, guardName);
  }

  public void okayPressed()
  {
    System.out.println("Driver.okayPressed" );
    Object[] listOfDomains = ad.getAgentDomainsFromDialog();
    Vector agentDomains = new Vector(listOfDomains.length);
    for( int i = 0; i <  listOfDomains.length; i++ )
    {
      agentDomains.add( listOfDomains[i] );
    }
    System.out.println("Driver.agentDomains: " + agentDomains );

    String agentName =  ad.getAgentText();

    // _names keeps every agent name accepted so far, so setAgentInfo sees each name at most once;
    // comparison uses equals, so names that differ only in case are distinct.
    if( _names.contains( agentName ) )
    {
     System.out.println("   *** Driver.agentName: " + agentName +
     " has been already specified, ignoring... Please Clear and enter a unique name!");
     return;
    }
    else
       _names.add( agentName );

    System.out.println("Driver.agentName: " + agentName );
    setAgentInfo( agentDomains, agentName );
 }

  public abstract void setGuardInfo( Vector guardDomains, String guardName );
  public abstract void setAgentInfo( Vector agentDomains, String name );

  public AgentDialog ad = null;
  private Vector _names = new Vector( );
}
