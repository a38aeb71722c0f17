/*
 * Renders each picture and text file pair into one full-page Android bitmap, then writes that page
 * both as an image file with an HTML snippet and as a full-page image in a com.lowagie PDF. After
 * all pages are done it writes an index.html that combines the snippets. prepare must run first,
 * because every output path starts from the directories it sets. generatePdfFile copies its inputs
 * into static fields and allocates the page bitmap and decoded resources. The per-page layout
 * methods then read those fields, so two reports built at the same time would overwrite each
 * other's state.
 */
package com.zenvetra.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.daldenix.utils.MLog;
import com.daldenix.utils.PropertiesStringLoader;
import com.daldenix.utils.SettingUtility;
import com.daldenix.utils.Size;
import com.daldenix.utils.VideoAndFileUtils;
import com.daldenix.utils.ZappaApplication;
import com.lowagie.text.Anchor;
import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;
import com.zenvetra.R;
import com.zenvetra.model.PreviewItem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PdfUtility {
	/**
	 * Used as the icon offset, the gap between the footer baseline and the bottom edge, the right
	 * inset of the page number, and the spacing around the text box.
	 */
	private static final int MARGIN = 12;
	private static final int APP_ICON_SIZE = 30;
	private static final int QUALITY_PAGE_IMAGE = 100;
	private static String pdfsDir;
	private static String outputReportDir;	
	private static String pdfHtmlImgDir;
	
	/**
	 * prepare creates this folder with mkdir, which makes only the last level, so the external
	 * storage root must already exist.
	 */
	public static final String PDF_DIR = Environment.getExternalStorageDirectory() + File.separator + "Cricket Coach PDF" + File.separator;
	/**
	 * One shared instance that is not synchronized, so dates must be formatted from one thread at
	 * a time.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm EEE, dd MMM yyyy");
	/**
	 * Read when the class loads and refreshed by each layout method before a page is drawn, so a
	 * changed setting shows on the next page.
	 */
	private static String watermark = SettingUtility.recordWatermark;
	public static final int UPPER_CASE_SIZE = 9;
	public static final int LOWER_CASE_SIZE = 7;
	public static final int SPACE_SIZE = 4;
	public static final int FONT_SIZE = 14;
	public static final int TITLE_FONT_SIZE = 22;
	/**
	 * Set by generatePdfFile and drawn as-is in every page footer.
	 */
	private static String createdDate;

	/**
	 * Must be called before any generation or getter, or the paths built from these fields begin
	 * with "null".
	 */
	public static void prepare(){
		String fileDirPath = ZappaApplication.getAppContext().getFilesDir().getAbsolutePath();		
		pdfsDir = fileDirPath + "/PDFs/";
		outputReportDir = fileDirPath + "/Reports/";
		pdfHtmlImgDir =  fileDirPath + "/PdfHtmlImages/";
		MLog.a("output report dir: " + outputReportDir);
		
		File file = new File(PDF_DIR);
		if(!file.exists()){
			file.mkdir();
		}
	}
	
	/**
	 * A missing file has lastModified 0, so the result is then the Unix epoch shown in local time.
	 */
	public static String getCreatedDate(String img1Path) {
		File img = new File(img1Path);
		return sdf.format(new Date(img.lastModified()));
	}
	
	private static void recycleBitmap(Bitmap bitmap){
		if(bitmap != null){
			bitmap.recycle();
		}
	}
	
	/**
	 * Created at page size by prepareAllBitmaps and wrapped around outputBitmap, so drawing on it
	 * fills the page image that is saved and added to the PDF.
	 */
	private static Canvas outputCanvas;
	
	/**
	 * Left null at the start of each report so that createHtmlImages allocates textBitmap and
	 * dottedBitmap on the first page, sized to that report's text box.
	 */
	private static Canvas textCanvas;
	
	private static Bitmap dottedBitmap;
	private static Bitmap outputBitmap;
	private static Bitmap bitmapBorder;
	private static Bitmap bitmapAppIcon;
	private static Bitmap bitmapPdfLine;
	private static Bitmap textBitmap;
	
	/**
	 * Allocates one ARGB_8888 page bitmap, for example 792 x 612 x 4 = 1,939,104 bytes, and
	 * decodes the border that matches the orientation. Pages share one bitmap that is cleared and
	 * redrawn per page.
	 */
	private static void prepareAllBitmaps(Size pageSize, boolean isPortrait){
		outputCanvas =  new Canvas();
		outputBitmap = Bitmap.createBitmap((int) pageSize.width, (int) pageSize.height, Bitmap.Config.ARGB_8888);
		outputCanvas = new Canvas(outputBitmap);
		textCanvas = null;
		textBitmap = null;
		
		Resources res = ZappaApplication.getAppContext().getResources();
		if(isPortrait){
			bitmapBorder = BitmapFactory.decodeResource(res, R.drawable.border_portrait);
		}else {
			bitmapBorder = BitmapFactory.decodeResource(res, R.drawable.border_landscape);
		}
		bitmapAppIcon = BitmapFactory.decodeResource(res, R.drawable.app_icon);
		bitmapPdfLine = BitmapFactory.decodeResource(res, R.drawable.pdf_line);
	}
	
	/**
	 * The fields still point at the recycled bitmaps afterwards; the next prepareAllBitmaps
	 * replaces them before any drawing.
	 */
	private static void recycleAllBitmaps(){
		recycleBitmap(textBitmap);
		recycleBitmap(outputBitmap);
		recycleBitmap(dottedBitmap);
		recycleBitmap(bitmapAppIcon);
		recycleBitmap(bitmapBorder);
		recycleBitmap(bitmapPdfLine);
	}
	
	/**
	 * Set by generatePdfFile and read by index in createHtmlImages; entry i of each array forms
	 * page i.
	 */
	private static String[] pictureFiles;
	private static String[] textFiles;
	private static String pictureDir;
	private static String reportName;
	private static String textDir;
	
	/**
	 * Creates the PDF and lays out every page, adding each as a full-page image with an invisible
	 * link over the watermark. It then writes index.html and deletes the source folder. Errors are
	 * only logged, so the caller gets no signal and may be left with a partial PDF.
	 */
	private static void generatePdfFile(String reportName, String createdDate, String [] pictureFiles, 
			String [] textFiles, String pictureDir, String textDir, boolean isPortrait) {
		File pdf = createPdfFile(reportName);		
		// These sizes must match PAGE_SIZE in the matching layout method, since outputBitmap is
		// allocated from this size while the layout uses its own.
		Size pageSize = new Size(792, 612);
		if(!isPortrait){
			pageSize = new Size(612, 792);
		} 	
		Document document = new Document(new Rectangle((int)pageSize.width, (int)pageSize.height));	
		document.bottom(0);
		StringBuffer imgSrcs = new StringBuffer();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(pdf);
			
			PdfWriter pdfWriter = PdfWriter.getInstance(document, fos);

			document.open();
			
			PdfUtility.pictureFiles = pictureFiles;
			PdfUtility.textFiles = textFiles;
			PdfUtility.pictureDir = pictureDir;
			PdfUtility.textDir = textDir;
			PdfUtility.reportName = reportName;
			PdfUtility.createdDate = createdDate;
			prepareAllBitmaps(pageSize, isPortrait);
			
			// The template's IMG_SRC and ID_HERE markers are filled once per page.
			String imageTemplate = getHtmlTemplate("img_template.html");
			// Standard Helvetica, not embedded, used only for the link phrase.
			BaseFont baseFont = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, false);
			com.lowagie.text.Font linkFont = new com.lowagie.text.Font(baseFont, FONT_SIZE);
	        PdfContentByte canvas = pdfWriter.getDirectContent();
	        canvas.setFontAndSize(baseFont, FONT_SIZE);
	        ColumnText ct = new ColumnText(canvas);
	        
	        // The link column covers x up to 250 and y 0 to 27 in PDF space, where the origin is
	        // the bottom-left. The watermark baseline sits 12 points above the bottom, so this
	        // strip covers it.
	        final float WIDTH = 250;
			final float HEIGHT = 27;
	
			float lly = 0f;
			float urx = WIDTH;
			float ury = lly + HEIGHT;
			
			// A 12-character watermark gives 120, so the loop below places columns at x = 25, 27,
			// ..., 119, which is 48 of them.
			int urxMax = SettingUtility.recordWatermark.length() * 10;
			// The anchor's text is one space, so it draws nothing visible and only adds a
			// clickable area.
			Anchor anchor = new Anchor(" ");
			anchor.setReference(PropertiesStringLoader.getPublicLink());
			anchor.setFont(linkFont);
			Phrase phrase = new Phrase();
			phrase.add(anchor);									
			// Runs up to the shorter of the two arrays; extra entries in the longer one are
			// ignored.
			for(int i = 0; i < pictureFiles.length && i < textFiles.length; i++){					
				if(isPortrait){
					createHtmlImagesInPortrait(outputCanvas, i);
				} else {
					createHtmlImagesInLandscape(outputCanvas, i);
				}
				
				// For report "Net" page 0 this is "Net0.jpg", stored under Reports/Net/ beside the
				// PDF and index.html.
				String imageFileName = PdfUtility.reportName + i + ".jpg";
				String imageFilePath = containDir(reportName) + imageFileName;
				storeImage(PdfUtility.outputBitmap, imageFilePath);
				// replace copies its replacement literally, so a '$' or '\' in reportName is kept
				// as is.
				String imageHtml = imageTemplate.replace("IMG_SRC", imageFileName);
				// replaceAll takes a regex, but the pattern has no special characters and the
				// replacement is only digits, so it acts as a plain replace.
				imageHtml = imageHtml.replaceAll("ID_HERE", "" + i);
				imgSrcs.append(imageHtml).append("\n");
				// Re-encodes the page as JPEG at quality 100. The bitmap's pixel size equals the
				// page size in points, so the scale below is 1:1 and the image covers the whole
				// page from the origin.
				Image pdfPageImage = imageFromBitmap(PdfUtility.outputBitmap, QUALITY_PAGE_IMAGE);
				pdfPageImage.setAbsolutePosition(0f, 0f);
				pdfPageImage.scaleAbsolute((float)pageSize.width, (float)pageSize.height);
				document.add(pdfPageImage);
				
				// overlay the invisible public link over the watermark area
				for(int x = 25; x <= urxMax; x += 2){					
				    // A 14-point Helvetica space is about 3.9 points wide, so stepping by 2 makes
				    // the single-space links overlap and span the watermark from x 25 to urxMax.
				    ct.setSimpleColumn(phrase, x, lly, urx, ury, FONT_SIZE, Element.ALIGN_LEFT);
				    ct.go();
				}

				// Each picture gets its own PDF page.
				document.newPage();
			}
			// Closing the document writes the PDF structure to fos; the finally block closes fos
			// again, which has no further effect.
			document.close();
			fos.close();
			
			// Recycling must wait until every page has been drawn. On any exception the index.html
			// and the source deletion are skipped.
			recycleAllBitmaps();
			// All page snippets go into the template in one pass, so index.html lists the pages in
			// loop order.
			String htmlContent = getHtmlTemplate("pdf_images.html");
			htmlContent = htmlContent.replace("ALL_IMAGE_SRCS", imgSrcs.toString());
			String indexFilePath = containDir(reportName) + "index.html";
			storeText(htmlContent, indexFilePath);
						
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Deletes the parent of pictureDir, which is the folder that holds the pictures
			// folder. For ".../session/pics" it removes ".../session" and anything else inside it,
			// including textDir if it lies there.
			VideoAndFileUtils.deleteFile(new File(pictureDir).getParent());
		} catch (DocumentException e) {
			// Only logged, so the PDF may be left without pages or a trailer, and index.html is
			// not written.
			MLog.a(e.toString());			
		} catch (FileNotFoundException e) {
			MLog.a(e.toString());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			recycleAllBitmaps();
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					//ignore
				}
			}
		}
	}
	
	/**
	 * Uses the 792-wide, 612-high layout with the text column beside the picture.
	 */
	public static void generatePdfPortraitFile(String reportName, String createdDate, String [] pictureFiles, 
			String [] textFiles, String pictureDir, String textDir) {
		generatePdfFile(reportName, createdDate, pictureFiles, textFiles, pictureDir, textDir, true);
	}
	
	/**
	 * Uses the 612-wide, 792-high layout with the text box under the picture.
	 */
	public static void generatePdfLandscapeFile(String reportName, String createdDate, String [] pictureFiles, 
			String [] textFiles, String pictureDir, String textDir) {
		generatePdfFile(reportName, createdDate, pictureFiles, textFiles, pictureDir, textDir, false);
	}
	
	/**
	 * Gives outputReportDir/reportName/; a reportName that contains separators leads to nested
	 * folders.
	 */
	private static String containDir(String reportName){		
		String dir = outputReportDir + reportName + File.separator;
		return dir;
	}
	
	/**
	 * Reads an asset line by line and rejoins it with "\n", so line endings become "\n" and a
	 * trailing newline is added. On a read error it returns whatever was read so far, or nothing
	 * if the asset could not be opened.
	 */
	private static String getHtmlTemplate(String fileName){	
		StringBuilder strBuilder = new StringBuilder();
		BufferedReader reader = null;
		try{
			String mLine;  
			reader = new BufferedReader(
					new InputStreamReader(ZappaApplication.getAppContext().getAssets().open(fileName)));
			mLine = reader.readLine();
			while (mLine != null) {
				strBuilder.append(mLine).append("\n");
				mLine = reader.readLine();
			}
		}catch (IOException e){
			
		}finally {
			if (reader != null) {
				 try {
					 reader.close();
				 } catch (IOException e) {
					 //ignore
				 }
			}  
		}
		 return strBuilder.toString();
	}
	
	/**
	 * Writes the bitmap as PNG, where Android ignores the quality value. Any I/O failure is
	 * swallowed, so a missing image shows up only as a broken link in index.html.
	 */
	private static void storeImage(Bitmap image, String outputFile) {
		File pictureFile = new File(outputFile);
	
		try {
		    FileOutputStream fos = new FileOutputStream(pictureFile);
		    image.compress(Bitmap.CompressFormat.PNG, 90, fos);
		    fos.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}  
	}
	
	/**
	 * Uses the platform default charset. Failures are swallowed; closing bufferedWriter already
	 * closes fw.
	 */
	private static void storeText(String text, String outputFile) {
		try   
		{  
		    
			FileWriter fw = new FileWriter(new File(outputFile));
			BufferedWriter bufferedWriter = new BufferedWriter(fw);
		
			bufferedWriter.write(text);
			bufferedWriter.close();
			fw.close();
		
		}   
		catch (FileNotFoundException e) {
		} catch (IOException e) {
		}  
	}
	
	/**
	 * Makes the report folder if needed and removes any earlier Reports/<name>/<name>.pdf, so each
	 * run replaces the previous PDF.
	 */
	private static File createPdfFile(String reportName){		
		File containDir = new File(containDir(reportName));
		if(!containDir.exists()){
			containDir.mkdirs();
		}
	
		File pdf = new File(containDir, reportName + ".pdf");
		if(pdf.exists())
		{
			pdf.delete();
		}
		return pdf;
	}

	/**
	 * Fills the box with 10,000 "_ " pairs so every row is full of dashes; text past the bitmap's
	 * height is cut off. The size 14, spacing 1.5 and add 1.0 match the layout in
	 * createHtmlImages, so the page text sits on the dotted rows.
	 */
	private static Bitmap dottedLineBitmap(Size size){
		// dotted bitmap
		TextPaint textPaint = new TextPaint();
		textPaint.setTextSize(FONT_SIZE);
		textPaint.setColor(Color.GRAY);
		
		StringBuffer text = new StringBuffer();
		for(int i = 0; i < 10000; i++){
			text.append("_ ");
		}
			
		StaticLayout textLayout = new StaticLayout(text.toString(), textPaint, (int) size.width , 
				Layout.Alignment.ALIGN_NORMAL, 1.5f, 1.0f, true);
		
		Bitmap textBitMap = Bitmap.createBitmap((int) size.width, (int) size.height, Bitmap.Config.ARGB_8888); 
		Canvas textCanvas = new Canvas(textBitMap);		
		
		textLayout.draw(textCanvas);
		
		return textBitMap;
	}
	
	/**
	 * Clears the shared page canvas, then draws the frame, fitted picture, footer, title,
	 * watermark, dotted background and wrapped text for one page. Each layout method passes
	 * rectangles in page pixels.
	 */
	private static void createHtmlImages(Canvas outputCanvas, int pageNumber, Size pageSize, Rect appIconRect,
			Rect borderRect, Rect pdfLineRect, Rect mainTextRect, Size mainImageSize,int borderMargin){
		TextPaint textPaint = new TextPaint();
		textPaint.setTextSize(FONT_SIZE);
		
		// Created only on the first page of a report; later pages of the same orientation reuse
		// them because the text box stays the same size.
		if(textCanvas == null){
			textBitmap = Bitmap.createBitmap(mainTextRect.width(), mainTextRect.height(), Bitmap.Config.ARGB_8888); 
			textCanvas = new Canvas(textBitmap);
			
			dottedBitmap = dottedLineBitmap(new Size(mainTextRect.width(), mainTextRect.height()));
		}
				
		// CLEAR removes the previous page's pixels, including alpha, before the white fill.
		outputCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);				
		outputCanvas.drawColor(Color.WHITE);
		outputCanvas.drawBitmap(bitmapBorder, null, borderRect, null);
		outputCanvas.drawBitmap(bitmapAppIcon, null, appIconRect, null);
		outputCanvas.drawBitmap(bitmapPdfLine, null, pdfLineRect, null);
		
		// draw main image
		Bitmap mainImageBmp = BitmapFactory.decodeFile(pictureDir + "/" + pictureFiles[pageNumber]);
		Size finalSize = fitSize(new Size(mainImageBmp.getWidth(), mainImageBmp.getHeight())
				, new Size(mainImageSize.width, mainImageSize.height));
		
		// Centres the fitted image inside the border's inner area. In portrait, a 1280x720 photo
		// fits to 356.4x200.47, giving x = 35 + 10 = 45 and y = (502 - 200.47) / 2 + 54 + 10,
		// which is about 214.
		int mainImageX = (int)((mainImageSize.width - finalSize.width)/2.0 + borderRect.left + borderMargin);
		int mainImageY = (int)((mainImageSize.height - finalSize.height)/2.0 + borderRect.top + borderMargin);
		Rect mainImageRect = new Rect(mainImageX, mainImageY, (int) (mainImageX + finalSize.width), (int) (mainImageY + finalSize.height));
		outputCanvas.drawBitmap(mainImageBmp,  null, mainImageRect, null);
		mainImageBmp.recycle();		
		
		Paint paint = new Paint();		
		paint.setTypeface(Typeface.DEFAULT); 
		// draw bottom information
		paint.setTextSize(FONT_SIZE);					
		paint.setTextAlign(Paint.Align.LEFT);
		
		// Right-aligns the page number 12 pixels from the right edge by subtracting its measured
		// width.
		int pageNumberX = (int) (pageSize.width - MARGIN - paint.measureText("" + (pageNumber + 1))); 
		// The date starts at the page's horizontal centre; it is left-aligned, not centred.
		int createdDateX = (int) (pageSize.width/2);
		int footerY = (int) (pageSize.height - MARGIN); 
		
		outputCanvas.drawText(createdDate, createdDateX, footerY, paint);// Displays the Date 
		outputCanvas.drawText("" + (pageNumber + 1), pageNumberX, footerY, paint);// Display the Page Number
		paint.setTextSize(TITLE_FONT_SIZE);
		int titleWidth = (int) paint.measureText(reportName);		
		// Centres the title at 22 pixels with its baseline at y 30.
		int titleX = (int) (pageSize.width - titleWidth)/2;	
		MLog.a("title width: " + titleWidth + " " + titleX);
		outputCanvas.drawText(reportName, titleX, MARGIN + 18, paint);//Display Title		
	
		paint.setColor(Color.BLUE);
		paint.setTextSize(FONT_SIZE);
		paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// Drawn at x 24 on the footer baseline, under the invisible link columns that start at x
		// 25 in the PDF.
		outputCanvas.drawText(watermark, MARGIN + 12, footerY, paint);// Display Watermark
				
		outputCanvas.drawBitmap(dottedBitmap, null, mainTextRect, null);
		// Wraps the text to the box width; lines beyond the box height fall outside textBitmap and
		// are cut off.
		String text = new PreviewItem(null, textDir + "/" + textFiles[pageNumber]).getText();
		StaticLayout layout = new StaticLayout(text, 
				textPaint, mainTextRect.width(), 
				Layout.Alignment.ALIGN_NORMAL, 1.5f, 1.0f, true);
		// textBitmap is reused, so the previous page's text must be erased first.
		textCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		layout.draw(textCanvas);
		
		outputCanvas.drawBitmap(textBitmap, null, mainTextRect, null);
	}
	
	/**
	 * On the 792x612 page this gives the icon at 12..42, a line from y 54 that is 522 high, a
	 * border at (35,54)-(411,576), a picture area of 356.4x502, and the text box at
	 * (431,54)-(780,576).
	 */
	private static void createHtmlImagesInPortrait(Canvas outputCanvas, int pageNumber){
		MLog.a("Try to create portrait images");
		final Size PAGE_SIZE = new Size(792, 612);
		watermark = SettingUtility.recordWatermark;
		int pageWidth = (int) PAGE_SIZE.width;
		int pageHeight = (int) PAGE_SIZE.height;		
		// calculate values
		int appIconX = MARGIN;
		int appIconY = MARGIN;
		int appIconWidth = MARGIN + APP_ICON_SIZE;
		int appIconHeight = MARGIN + APP_ICON_SIZE;
		Rect appIconRect = new Rect(appIconX, appIconY, appIconWidth, appIconHeight);
		
		int pdfLineX = appIconX;
		int pdfLineY = appIconWidth + MARGIN;
		int pdfLineWidth = 5;
		int pdfLineHeight = pageHeight - pdfLineY - 3 * MARGIN;
		Rect pdfLineRect = new Rect(pdfLineX, pdfLineY, pdfLineX + pdfLineWidth, pdfLineY + pdfLineHeight);
				
		int IMAGE_MARGIN 	= 10;
		float mainImageWidth = (float) (pageWidth * 0.45);
		float mainImageHeight = pdfLineHeight - 2 * IMAGE_MARGIN;	
		Size mainImageSize = new Size(mainImageWidth, mainImageHeight);
		
		float imgBorderX = pdfLineX + pdfLineWidth + 18;
		float imgBorderY = pdfLineY;
		float imgBorderWidth = mainImageWidth + 2 * IMAGE_MARGIN;
		float imgBorderHeight = mainImageHeight + 2 * IMAGE_MARGIN;
		
		Rect borderRect = new Rect((int) imgBorderX, (int) imgBorderY, 
				(int)(imgBorderX + imgBorderWidth), 
				(int)( imgBorderY + imgBorderHeight));
	
		int textX = (int) (imgBorderX + imgBorderWidth + 20);
		int textY = (int) imgBorderY;
		int textWidth = pageWidth - textX - MARGIN;
		int textHeight = (int)imgBorderHeight;
		Rect mainTextRect = new Rect(textX, textY, 
				textX + textWidth, textY + textHeight);
		
		createHtmlImages(outputCanvas, pageNumber, PAGE_SIZE,appIconRect, borderRect,
				pdfLineRect, mainTextRect, mainImageSize, IMAGE_MARGIN);
	}
	
	/**
	 * On the 612x792 page the line is 702 high. Integer halving gives a picture area of 520.2x341
	 * inside the border (35,54)-(575,415), and a text box at (35,427) that is 540 wide and 341
	 * high.
	 */
	private static void createHtmlImagesInLandscape(Canvas outputCanvas, int pageNumber){
		MLog.a("Try to create portrait images");
		final Size PAGE_SIZE = new Size(612, 792);
		watermark = SettingUtility.recordWatermark;
		int pageWidth = (int) PAGE_SIZE.width;
		int pageHeight = (int) PAGE_SIZE.height;		
		// calculate values
		int appIconX = MARGIN;
		int appIconY = MARGIN;
		int appIconWidth = MARGIN + APP_ICON_SIZE;
		int appIconHeight = MARGIN + APP_ICON_SIZE;
		Rect appIconRect = new Rect(appIconX, appIconY, appIconWidth, appIconHeight);
		
		int pdfLineX = appIconX;
		int pdfLineY = appIconWidth + MARGIN;
		int pdfLineWidth = 5;
		int pdfLineHeight = pageHeight - pdfLineY - 3 * MARGIN;
		Rect pdfLineRect = new Rect(pdfLineX, pdfLineY, pdfLineX + pdfLineWidth, pdfLineY + pdfLineHeight);
				
		int IMAGE_MARGIN 	= 10;
		float mainImageWidth = (float) (pageWidth * 0.85);
		float mainImageHeight = pdfLineHeight/2 - IMAGE_MARGIN;	
		Size mainImageSize = new Size(mainImageWidth, mainImageHeight);
		
		float imgBorderX = pdfLineX + pdfLineWidth + 18;
		float imgBorderY = pdfLineY;
		float imgBorderWidth = mainImageWidth + 2 * IMAGE_MARGIN;
		float imgBorderHeight = pdfLineHeight/2 + IMAGE_MARGIN;
		
		Rect borderRect = new Rect((int) imgBorderX, (int) imgBorderY, 
				(int)(imgBorderX + imgBorderWidth), 
				(int)( imgBorderY + imgBorderHeight));
	
		int textX = (int) (imgBorderX);
		int textY = (int) (imgBorderY + imgBorderHeight) + MARGIN;
		int textWidth = (int) (imgBorderWidth);
		int textHeight = pageHeight -  textY - 2*MARGIN;
		Rect mainTextRect = new Rect(textX, textY, 
				textX + textWidth, textY + textHeight);
		
		MLog.a("textW " + textWidth + " textH: " + textHeight);
		
		createHtmlImages(outputCanvas, pageNumber, PAGE_SIZE,appIconRect, borderRect,
				pdfLineRect, mainTextRect, mainImageSize, IMAGE_MARGIN);
	}
	
	/**
	 * Divides by the larger of the two ratios so the result fits inside toSize and keeps its
	 * aspect ratio; small images are scaled up. For example, 100x50 into 356.4x502 gives a ratio
	 * of 0.2806 and a size of 356.4x178.2.
	 */
	private static Size fitSize(Size fromSize, Size toSize){
		float ratioX = (float) (fromSize.width/toSize.width);
		float ratioY = (float) (fromSize.height/toSize.height);
		
		float ratio = ratioX > ratioY ? ratioX : ratioY;
		
		return new Size(fromSize.width/ratio, fromSize.height/ratio);
	}
		
	/**
	 * Encodes as JPEG in memory and wraps the bytes in an iText Image; it returns null if iText
	 * rejects them.
	 */
	private static Image imageFromBitmap(Bitmap bmp, int quality){		
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, stream);
		Image image = null;
		try {
			image = Image.getInstance(stream.toByteArray());
			stream.flush();
		} catch (BadElementException e1) {
			e1.printStackTrace();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
				
		return image;
	}
	
	public static void generateThumbnailFromPdf() { 
		try {
			File file = new File("/storage/extSdCard/Test.pdf");
			FileInputStream is = new FileInputStream(file);
		    long length = file.length();
		 
		    //Create the byte array to hold the data
		    final byte[] bytes = new byte[(int)length];
		 
		    //Read in the bytes
		    int offset = 0;
		    int numRead = 0;
		 
		    while (offset < bytes.length) {
		        numRead = is.read(bytes, offset, bytes.length - offset);
		        if (numRead < 0) {
		            break;
		        }
		        offset += numRead;
		    }
		}catch (Exception e) {			
			e.printStackTrace();			
		}
	}

	/**
	 * Null until prepare has run; the same holds for the two getters below.
	 */
	public static String getPdfsDir() {
		return pdfsDir;
	}

	public static String getOutputReportDir() {
		return outputReportDir;
	}

	public static String getPdfHtmlImgDir() {
		return pdfHtmlImgDir;
	}
	
	/**
	 * Only builds the path under pdfHtmlImgDir; nothing here creates the file.
	 */
	public static String getAppIconPath(){
		return pdfHtmlImgDir + "app_icon.jpg";
	}
}
