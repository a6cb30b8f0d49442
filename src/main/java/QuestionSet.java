/*
 * Loads the question bank resource as UTF-8 text, splits each line on '|' and keeps, in file
 * order, only the rows whose first two fields equal the requested category and level. A cursor
 * picks the current row. questionText, optionsText and currentAnswer read fields of that row, and
 * refresh moves the cursor on, wrapping past the end. In exam mode the cursor starts before the
 * first row, so refresh must be called once before any read. Otherwise it starts at a row drawn
 * from QuizData.random.
 */
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * 题库：从 /questions.txt 取出一个科目、一个难度的题目。
 * 每行一题：科目|难度|正确选项号|题目|选项1|选项2…，难度 n 的题有 n+1 个选项。
 */
final class QuestionSet {
    // 本科目本难度的题目，每题是按 | 切开的字段
    private Vector questions = new Vector();
    private int current;

    /**
     * 考试按题库顺序出题，所以画面重建题库后仍是同一题；平时从随机位置开始。
     */
    public QuestionSet(boolean exam, int classNo, int level) {
        try {
            InputStreamReader reader = new InputStreamReader(getClass().getResourceAsStream("/questions.txt"), "UTF-8");
            StringBuffer line = new StringBuffer();
            int c;
            do {
                c = reader.read();
                // A row ends at '\n' or at the end of the stream, so a last line without a newline
                // is still parsed, and empty lines are skipped by the length check.
                if (c != '\n' && c != -1) {
                    line.append((char) c);
                } else if (line.length() > 0) {
                    String[] fields = split(line.toString());
                    if (fields[0].equals(String.valueOf(classNo)) && fields[1].equals(String.valueOf(level)))
                        questions.addElement(fields);
                    line.setLength(0);
                }
            } while (c != -1);
            reader.close();
        } catch (Exception exception) {
            System.out.println("题库加载错误\n" + exception);
        }
        // abs then modulo picks a start row, so a draw of -7 with 5 rows starts at row 2.
        current = exam ? -1 : Math.abs(QuizData.random.nextInt()) % questions.size();
    }

    // 换下一题
    public final void refresh() {
        // Moving from -1 gives row 0, and with 3 rows, row 2 wraps back to 0.
        current = (current + 1) % questions.size();
    }

    public final String questionText() {
        return ((String[]) questions.elementAt(current))[3];
    }

    // 每行一个选项，前面加上按键号
    public final String[] optionsText() {
        String[] fields = (String[]) questions.elementAt(current);
        // Fields 0 to 3 hold the category, level, answer and text, so a row of 7 fields yields
        // options "1." to "3.".
        String[] options = new String[fields.length - 4];
        for (int i = 0; i < options.length; i++)
            options[i] = (i + 1) + "." + fields[i + 4];
        return options;
    }

    public final String currentAnswer() {
        return ((String[]) questions.elementAt(current))[2];
    }

    private static String[] split(String text) {
        Vector parts = new Vector();
        int start = 0;
        // Empty fields between adjacent bars are kept, and the text after the last bar becomes the
        // final field, so "a||b" gives three fields.
        for (int end = text.indexOf('|'); end != -1; end = text.indexOf('|', start)) {
            parts.addElement(text.substring(start, end));
            start = end + 1;
        }
        parts.addElement(text.substring(start));
        String[] fields = new String[parts.size()];
        parts.copyInto(fields);
        return fields;
    }
}
