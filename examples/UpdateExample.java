/*
 * Checks the update server and, when a newer version is offered, downloads replacement jars into
 * the working directory.
 */
import lorsaria.updater.Updater;

public class UpdateExample {
	public static void main(String [] args) throws Exception
	{
		if(Updater.checkForUpdate())
		{
			System.out.println("An update is available.");
			Updater.update();
			System.out.println("Replaced lorsaRiaX.jar, groovy-all.jar and resources.jar in " + System.getProperty("user.dir"));
		}
		else
		{
			System.out.println("No update is available.");
		}
	}
}
