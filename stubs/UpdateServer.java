// Stands in for the update server: serves the files under FOLDER on localhost by the request's path, 404 for a file it lacks.
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import com.sun.net.httpserver.HttpServer;

public class UpdateServer {
	public static void main(String [] args) throws Exception
	{
		Path folder = Path.of(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange ->
		{
			Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1));
			if(!Files.isRegularFile(file))
			{
				exchange.sendResponseHeaders(404, -1);
			}
			else
			{
				byte [] body = Files.readAllBytes(file);
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
			exchange.close();
		});
		server.start();
		System.out.println("Update server stand-in on localhost:" + args[0] + " serving " + folder);
	}
}
