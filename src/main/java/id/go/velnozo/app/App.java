package id.go.velnozo.app;

import id.go.velnozo.services.MainImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Test Class Main APP
 */
public class App {
    
	private static Logger logger = LoggerFactory.getLogger(App.class);

	public static void main(String[] args) {
		
		MainImpl main = new MainImpl();

		Integer pageSize = 100;
		boolean isIdSpt = true;
		try {
			// Parsed as main.main below takes it, only to check args[1]; a failure prints a
			// message and the load does not start.
			Long.parseLong(args[1]);
		}catch(Exception e) {
			System.out.println("argumen SPT ID harus Integer");
			isIdSpt = false;
		}
		
		try {
			pageSize = Integer.parseInt( args[2] );
			// pageSize floor: 50 becomes 100; unparsable input keeps the default 100.
			if(pageSize<100) {
				pageSize=100;
			}
		}catch(Exception e) {
			System.out.println("argumen pageSize harus Integer minimal 100");
		}
		if(args.length==3 && isIdSpt && (args[0].length()==15 || args[0].length()==16)) {
			main.main(args[0], Long.parseLong(args[1]), String.valueOf(pageSize));	
		}
		else if(args.length>0 && args[0].length()!=15 && args[0].length()!=16) {
			System.out.println("argumen npwp harus 15 atau 16");
		}
		System.out.println("argumen harus 3 : npwp, sptid, pageSize(min 100)");
		
		
	}
}
