/*
 * Loads a fixed set of editor icons once, when the class is first initialized, and returns the
 * same shared SWT Image instances through static getters. Each path constant is resolved with
 * XFacesEditorPlugin.getImageDescriptor, turned into an Image with createImage, and passed through
 * SWTACCUtils.getImage with true before being stored in a static field. Most icons come in
 * enabled/disabled pairs, so a caller can swap images as a control's state changes.
 * getImageFromLocation handles any other path on demand, returning null when the descriptor or
 * image is null or an exception is raised.
 */
package com.ibm.designer.domino.xsp.utils;

import com.ibm.commons.swt.SWTACCUtils;
import com.ibm.designer.domino.xsp.editor.XFacesEditorPlugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * There is no instance state: every member is static and every getter reads a field filled during
 * class initialization, so the first use of any member loads all of the icons at once.
 */
public class ImagesUtil {
    
    /**
     * Paths are relative locations handed to XFacesEditorPlugin.getImageDescriptor, and the
     * $NON-NLS-1$ markers keep them out of translation checks. A constant ending in _DISABLED
     * names the disabled counterpart of the constant with the same stem.
     */
    private static final String UP_IMG_LOC = "icons/moveUp.gif"; //$NON-NLS-1$

    private static final String DOWN_IMG_LOC = "icons/moveDown.gif"; //$NON-NLS-1$

    private static final String UP_IMG_LOC_DISABLED = "icons/moveUpDisabled.gif"; //$NON-NLS-1$

    private static final String DOWN_IMG_LOC_DISABLED = "icons/moveDownDisabled.gif"; //$NON-NLS-1$

    private static final String LEFT_IMG_LOC = "icons/moveLeft.gif"; //$NON-NLS-1$

    private static final String RIGHT_IMG_LOC = "icons/moveRight.gif"; //$NON-NLS-1$

    private static final String LEFT_IMG_LOC_DISABLED = "icons/moveLeftDisabled.gif"; //$NON-NLS-1$

    private static final String RIGHT_IMG_LOC_DISABLED = "icons/moveRightDisabled.gif"; //$NON-NLS-1$
    
    /**
     * The add and create arrows are 18x18 PNGs; the add arrow points at a file named for
     * right-to-left layout and the create arrow at one named for left-to-right.
     */
    private static final String ADD_ARROW_RTL_IMG_LOC = "icons/Add_Arrow_18x18_RTL.png"; //$NON-NLS-1$
    
    private static final String ADD_ARROW_RTL_IMG_LOC_DISABLED = "icons/Add_Arrow_Dis_18x18_RTL.png"; //$NON-NLS-1$
    
    private static final String CREATE_ARROW_LTR_IMG_LOC = "icons/Create_Arrow_18x18.png"; //$NON-NLS-1$
    
    private static final String CREATE_ARROW_LTR_IMG_LOC_DISABLED = "icons/Create_Arrow_Dis_18x18.png"; //$NON-NLS-1$
    
    private static final String DELETE_IMG_LOC = "icons/tb_18_delete_n.png"; //$NON-NLS-1$
    
    private static final String DELETE_IMG_LOC_DISABLED = "icons/tb_18_delete_d.png"; //$NON-NLS-1$
    
    private static final String PAGER_SEPARATOR_IMG_LOC = "icons/Pager_Separator.gif"; //$NON-NLS-1$
    
    private static final String PAGER_SEPARATOR_NO_BOTTOM_BORDER_IMG_LOC = "icons/Pager_Separator_No_Bottom_Border.gif"; //$NON-NLS-1$
    
    private static final String UP_ARROW_RTL_IMG_LOC = "icons/Up_Arrow_18x18_RTL.png"; //$NON-NLS-1$
    
    private static final String UP_ARROW_RTL_IMG_LOC_DISABLED = "icons/Up_Arrow_Dis_18x18_RTL.png"; //$NON-NLS-1$
    
    private static final String DOWN_ARROW_RTL_IMG_LOC = "icons/Down_Arrow_18x18.png"; //$NON-NLS-1$
    
    private static final String DOWN_ARROW_RTL_IMG_LOC_DISABLED = "icons/Down_Arrow_Dis_18x18.png"; //$NON-NLS-1$
    
    private static final String RICH_TEXT_IMAGE = "icons/RichTextVis.gif"; //$NON-NLS-1$
    
    private static final String HIDDEN_INPUT_IMAGE = "icons/hiddenInput.png"; //$NON-NLS-1$
    
    private static final String SCRIP_BLOCK_IMAGE = "icons/scripts_24.png"; //$NON-NLS-1$
    
    /**
     * There are five numbered default pager images, each with its own constant, field and getter
     * rather than an indexed lookup, so adding a sixth needs all three.
     */
    private static final String PAGER_DEFALUT_IMAGE_1 = "icons/default_pager_1.gif"; //$NON-NLS-1$
    private static final String PAGER_DEFALUT_IMAGE_2 = "icons/default_pager_2.gif"; //$NON-NLS-1$
    private static final String PAGER_DEFALUT_IMAGE_3 = "icons/default_pager_3.gif"; //$NON-NLS-1$
    private static final String PAGER_DEFALUT_IMAGE_4 = "icons/default_pager_4.gif"; //$NON-NLS-1$
    private static final String PAGER_DEFALUT_IMAGE_5 = "icons/default_pager_5.gif"; //$NON-NLS-1$
    
    /**
     * In the sample pager set, the double-arrowhead files serve as first and last and the
     * single-arrowhead files as previous and next.
     */
    private static final String SAMPLE_PAGER_VISUALIZATION_FIRST_IMAGE = "icons/PagerArrowhead2-L.png"; //$NON-NLS-1$
    private static final String SAMPLE_PAGER_VISUALIZATION_PREVIOUS_IMAGE = "icons/PagerArrowhead-L.png"; //$NON-NLS-1$
    private static final String SAMPLE_PAGER_VISUALIZATION_NEXT_IMAGE = "icons/PagerArrowhead.png"; //$NON-NLS-1$
    private static final String SAMPLE_PAGER_VISUALIZATION_LAST_IMAGE = "icons/PagerArrowhead2.png"; //$NON-NLS-1$
    
    /**
     * These initializers run once, in declaration order, on first use of the class, and each
     * creates its Image immediately. No null check guards getImageDescriptor or createImage here,
     * so an exception in any one of them makes class initialization fail and leaves every getter
     * unusable. Nothing in this class disposes the images, so they live as long as the class
     * itself.
     */
    private static Image _upImg = SWTACCUtils.getImage(XFacesEditorPlugin.getImageDescriptor(UP_IMG_LOC).createImage(), true);

    private static Image _upImgDisabled = SWTACCUtils.getImage(XFacesEditorPlugin.getImageDescriptor(UP_IMG_LOC_DISABLED)
            .createImage(), true);

    private static Image _downImg = SWTACCUtils.getImage(XFacesEditorPlugin.getImageDescriptor(DOWN_IMG_LOC).createImage(), true);

    private static Image _downImgDisabled = SWTACCUtils.getImage(XFacesEditorPlugin.getImageDescriptor(DOWN_IMG_LOC_DISABLED)
            .createImage(), true);

    private static Image _leftImg = SWTACCUtils.getImage(XFacesEditorPlugin.getImageDescriptor(LEFT_IMG_LOC).createImage(), true);

    private static Image _leftImgDisabled = SWTACCUtils.getImage(XFacesEditorPlugin.getImageDescriptor(LEFT_IMG_LOC_DISABLED)
            .createImage(), true);

    private static Image _rightImg = SWTACCUtils.getImage(XFacesEditorPlugin.getImageDescriptor(RIGHT_IMG_LOC).createImage(), true);

    private static Image _rightImgDisabled = SWTACCUtils.getImage(XFacesEditorPlugin.getImageDescriptor(RIGHT_IMG_LOC_DISABLED)
            .createImage(), true);
    
    /**
     * The getters do not check text direction, so choosing between the right-to-left add arrow and
     * the left-to-right create arrow is left to the caller.
     */
    private static Image _addArrowImg = SWTACCUtils.getImage(XFacesEditorPlugin.getImageDescriptor(ADD_ARROW_RTL_IMG_LOC).createImage(), true);
    
    private static Image _addArrowImgDisabled = SWTACCUtils.getImage(XFacesEditorPlugin.getImageDescriptor(ADD_ARROW_RTL_IMG_LOC_DISABLED).createImage(), true);
    
    private static Image _createArrowImg = SWTACCUtils.getImage(XFacesEditorPlugin.getImageDescriptor(CREATE_ARROW_LTR_IMG_LOC).createImage(), true);
    
    private static Image _createArrowImgDisabled = SWTACCUtils.getImage(XFacesEditorPlugin.getImageDescriptor(CREATE_ARROW_LTR_IMG_LOC_DISABLED).createImage(), true);
    
    private static Image _deleteImg = SWTACCUtils.getImage(XFacesEditorPlugin.getImageDescriptor(DELETE_IMG_LOC).createImage(), true);
    
    private static Image _deleteImgDisabled = SWTACCUtils.getImage(XFacesEditorPlugin.getImageDescriptor(DELETE_IMG_LOC_DISABLED).createImage(), true);
    
    /**
     * There are two pager separator variants, one with a bottom border and one without, and each
     * has its own getter.
     */
    private static Image _pagerSeparatorImg = SWTACCUtils.getImage(XFacesEditorPlugin.getImageDescriptor(PAGER_SEPARATOR_IMG_LOC).createImage(), true);
    
    private static Image _pagerSeparatorNoBottomBorderImg = SWTACCUtils.getImage(XFacesEditorPlugin.getImageDescriptor(PAGER_SEPARATOR_NO_BOTTOM_BORDER_IMG_LOC).createImage(), true);
    
    /**
     * This is a second up/down set, separate from _upImg and _downImg above, so getUpArrowImg and
     * getUpImg return different images.
     */
    private static Image _upArrowImg = SWTACCUtils.getImage(XFacesEditorPlugin.getImageDescriptor(UP_ARROW_RTL_IMG_LOC).createImage(), true);
    
    private static Image _upArrowImgDisabled = SWTACCUtils.getImage(XFacesEditorPlugin.getImageDescriptor(UP_ARROW_RTL_IMG_LOC_DISABLED).createImage(), true);
    
    private static Image _downArrowImg = SWTACCUtils.getImage(XFacesEditorPlugin.getImageDescriptor(DOWN_ARROW_RTL_IMG_LOC).createImage(), true);
    
    private static Image _downArrowImgDisabled = SWTACCUtils.getImage(XFacesEditorPlugin.getImageDescriptor(DOWN_ARROW_RTL_IMG_LOC_DISABLED).createImage(), true);
    
    private static Image _pagerDefaultImage1 = SWTACCUtils.getImage(XFacesEditorPlugin.getImageDescriptor(PAGER_DEFALUT_IMAGE_1).createImage(), true);
    private static Image _pagerDefaultImage2 = SWTACCUtils.getImage(XFacesEditorPlugin.getImageDescriptor(PAGER_DEFALUT_IMAGE_2).createImage(), true);
    private static Image _pagerDefaultImage3 = SWTACCUtils.getImage(XFacesEditorPlugin.getImageDescriptor(PAGER_DEFALUT_IMAGE_3).createImage(), true);
    private static Image _pagerDefaultImage4 = SWTACCUtils.getImage(XFacesEditorPlugin.getImageDescriptor(PAGER_DEFALUT_IMAGE_4).createImage(), true);
    private static Image _pagerDefaultImage5 = SWTACCUtils.getImage(XFacesEditorPlugin.getImageDescriptor(PAGER_DEFALUT_IMAGE_5).createImage(), true);
    
    private static Image _samplePagerFirstImage = SWTACCUtils.getImage(XFacesEditorPlugin.getImageDescriptor(SAMPLE_PAGER_VISUALIZATION_FIRST_IMAGE).createImage(), true);
    private static Image _samplePagerNextImage = SWTACCUtils.getImage(XFacesEditorPlugin.getImageDescriptor(SAMPLE_PAGER_VISUALIZATION_NEXT_IMAGE).createImage(), true);
    private static Image _samplePagerPreviousImage = SWTACCUtils.getImage(XFacesEditorPlugin.getImageDescriptor(SAMPLE_PAGER_VISUALIZATION_PREVIOUS_IMAGE).createImage(), true);
    private static Image _samplePagerLastImage = SWTACCUtils.getImage(XFacesEditorPlugin.getImageDescriptor(SAMPLE_PAGER_VISUALIZATION_LAST_IMAGE).createImage(), true);
    
    private static Image _richTextImage = SWTACCUtils.getImage(XFacesEditorPlugin.getImageDescriptor(RICH_TEXT_IMAGE).createImage(), true);
    
    private static Image _hiddenInputImage = SWTACCUtils.getImage(XFacesEditorPlugin.getImageDescriptor(HIDDEN_INPUT_IMAGE).createImage(), true);
    
    private static Image _scriptBlockImage = SWTACCUtils.getImage(XFacesEditorPlugin.getImageDescriptor(SCRIP_BLOCK_IMAGE).createImage(), true);

    /**
     * Each getter returns the stored shared instance, the same object on every call. Disposing it
     * would leave every other control that uses it holding a disposed image.
     */
    public static Image getUpImg() {
        return _upImg;
    }

    public static Image getDownImgDisabled() {
        return _downImgDisabled;
    }

    public static Image getUpImgDisabled() {
        return _upImgDisabled;
    }

    public static Image getDownImg() {
        return _downImg;
    }

    public static Image getLeftImg() {
        return _leftImg;
    }

    public static Image getRightImgDisabled() {
        return _rightImgDisabled;
    }

    public static Image getLeftImgDisabled() {
        return _leftImgDisabled;
    }

    public static Image getRightImg() {
        return _rightImg;
    }

    /**
     * The add and create getters each pair with a disabled variant, so a button can switch images
     * when it is enabled or disabled.
     */
    public static Image getAddArrowImg() {
        return _addArrowImg;
    }

    public static Image getAddArrowImgDisabled() {
        return _addArrowImgDisabled;
    }
    
    public static Image getCreateArrowImg() {
        return _createArrowImg;
    }

    public static Image getCreateArrowImgDisabled() {
        return _createArrowImgDisabled;
    }
    
    public static Image getDeleteImg() {
        return _deleteImg;
    }

    public static Image getDeleteImgDisabled() {
        return _deleteImgDisabled;
    }
    
    public static Image getPagerSeparatorImg() {
        return _pagerSeparatorImg;
    }

    public static Image getPagerSeparatorNoBottomBorderImg() {
        return _pagerSeparatorNoBottomBorderImg;
    }
    
    public static Image getUpArrowImgDisabled() {
        return _upArrowImgDisabled;
    }
    
    public static Image getDownArrowImgDisabled() {
        return _downArrowImgDisabled;
    }
    
    public static Image getUpArrowImg() {
        return _upArrowImg;
    }
    
    public static Image getDownArrowImg() {
        return _downArrowImg;
    }
    
    /**
     * These return the numbered default pager images; the number in the getter name matches the
     * number in the file name.
     */
    public static Image getPagerDefaultImage1() {
        return _pagerDefaultImage1;
    }

    public static Image getPagerDefaultImage2() {
        return _pagerDefaultImage2;
    }

    public static Image getPagerDefaultImage3() {
        return _pagerDefaultImage3;
    }

    public static Image getPagerDefaultImage4() {
        return _pagerDefaultImage4;
    }

    public static Image getPagerDefaultImage5() {
        return _pagerDefaultImage5;
    }
    
    /**
     * These return the sample pager images; next and previous map to the single-arrowhead files,
     * and first and last to the double ones.
     */
    public static Image getSamplePagerFirstImage() {
        return _samplePagerFirstImage;
    }
    
    public static Image getSamplePagerNextImage() {
        return _samplePagerNextImage;
    }
    
    public static Image getSamplePagerPreviousImage() {
        return _samplePagerPreviousImage;
    }
    
    public static Image getSamplePagerLastImage() {
        return _samplePagerLastImage;
    }

    /**
     * These three icons come without disabled variants, unlike most of the getters above.
     */
    public static Image getRichTextImage() {
        return _richTextImage;
    }

    public static Image getHiddenInputImage() {
        return _hiddenInputImage;
    }

    public static Image getScriptBlockImage() {
        return _scriptBlockImage;
    }
    
    /**
     * Unlike the fixed getters, this calls createImage on every invocation and stores nothing, so
     * repeated calls for the same path load the file again. Nothing here caches or disposes the
     * result.
     */
    public static Image getImageFromLocation(String location) {
        Image image = null;
        try {
            ImageDescriptor imageDescriptor = XFacesEditorPlugin.getImageDescriptor(location); 
            // A null descriptor ends the lookup with a null result, not an exception.
            if (imageDescriptor != null) {
                Image createdImage = imageDescriptor.createImage();
                // The image is wrapped only when one was actually created; otherwise image keeps
                // its initial null.
                if (createdImage != null){
                    image = SWTACCUtils.getImage(createdImage, true);
                }
            }
        } catch (Exception e) {
            // Any Exception is printed and swallowed, so the caller sees only a null return and
            // must check for it.
            e.printStackTrace();
        }
        return image;
    }


}
