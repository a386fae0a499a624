/*
 * Shows a square window into a wide image and pans it sideways while the program runs. A mouse
 * handler on the scene sets the shared slideLeft flag from the cursor's side of the view. A
 * background thread reads that flag in a loop, shifts the viewport and posts each change to the
 * JavaFX thread. A window close request clears flag_runThread so the loop ends.
 */
import javafx.application.Application;
import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public class Assignment7_3 extends Application {

    //定数：スライディング時のスクロール幅、時間を5[ms/1ループ]とする
    private final double  しきい値 = 1; //left:0 right:width
    private final double スライド幅 = 1.5; //[px] 
    private final long  してい時間 = 5; //[ms] 

    private boolean slideLeft;
    private ImageView iv;
    private boolean flag_runThread; //trueのあいだThreadは生き続ける
    
    @Override
    public void start ( Stage stage ) throws Exception {

	Image image;

	image = new Image ( "pano1.jpg" );
	//最初は右を表示
	Rectangle2D d = new Rectangle2D ( image.getWidth()/2 + image.getHeight()/2 , 0, image.getHeight(), image.getHeight());
	iv = new ImageView ( image );
	iv.setViewport(d);
	VBox box = new VBox();
	box.getChildren().add ( iv );
	Scene scene = new Scene ( box );

	//イベントハンドラ settings	
	MyEventHandler handler1  = new MyEventHandler();
	scene.addEventHandler ( MouseEvent.ANY, handler1 ) ;
	//スレッド開始
	flag_runThread = true;
	// The thread reads iv's viewport as soon as it runs, so it must start after the viewport is
	// set.
	new MyThread().start();
	MyEventHandler2 handler2 = new MyEventHandler2();
	stage.addEventHandler(  WindowEvent.ANY , handler2 ) ;

	
	stage.setScene ( scene );
	stage.setTitle ( "パノラマ画像閲覧アプリ" );
	stage.setResizable(false);
	stage.sizeToScene();
	stage.show();
	
    }

    // マウス位置に応じて表示範囲を左右にスライドさせる
    private class MyThread extends Thread {
	private Rectangle2D rt;
	public void run(){
	    //初期値は絵の右側からスライド開始
	    rt  = iv.getViewport();
	    while (flag_runThread){
		if (slideLeft){
		    // A left step happens only while minX exceeds 1; from minX 1.6 it moves to 0.1 and
		    // then stops.
		    if ( rt.getMinX()-しきい値  > 0 ){
			rt  = new Rectangle2D (rt.getMinX()-スライド幅  , 0, rt.getWidth(), rt.getHeight());
		    }
		}else{
		    if ( rt.getMinX()+しきい値 < iv.getImage().getWidth()-rt.getWidth()){
			rt  = new Rectangle2D (rt.getMinX()+スライド幅 , 0, rt.getWidth(), rt.getHeight());
		    }
		}
		// Viewport changes must be made on the JavaFX application thread, so they are queued
		// there.
		Platform.runLater(() -> iv.setViewport(rt));
		try{
		    sleep(してい時間);
		}catch (Exception e){
		    //do nothing
		}
	    }

	}
    }

    
    private class MyEventHandler implements EventHandler< MouseEvent > {

	public void handle ( MouseEvent event )
	{
	    if ( event.getEventType() == MouseEvent.MOUSE_MOVED ) {
		// The cursor's x is compared with half the view width: the right half pans right and the
		// left half pans left.
		if ( event.getX() > iv.getViewport().getWidth()/2 ) {
		    slideLeft = false;
		}else{
		    slideLeft  = true;
		}
	    }	    
	}
	    
    }

    private class MyEventHandler2 implements EventHandler< WindowEvent > {

	public void handle ( WindowEvent event ){
	    if ( event.getEventType() == WindowEvent.WINDOW_CLOSE_REQUEST) {
		// The loop exits after its current sleep, and the window still closes.
		flag_runThread = false;
	    }
	}
    }
    
    public static void main ( String[] args ) {
	Application.launch ( args );
    }

}
