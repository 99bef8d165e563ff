/*
 * Evaluates an arithmetic expression given as characters and returns a double. The expression can
 * hold numbers, numbers with a px or pt unit, parenthesised groups and {name} variables read from
 * a map. calc scans left to right, pushing each operand into vals and each operator into ops. It
 * recurses into each parenthesised group, passing along the same unit factors and map. It then
 * folds *, / and % into runs before adding and subtracting the runs, so multiplication binds
 * tighter. checkNoval is separate: it tests doubles against the NOVAL marker value.
 */
package com.gardelin.lib.vparser.util;

import java.util.Arrays;
import java.util.Map;

public class CalcUtil {
    /**
     * Marker value that checkNoval looks for; calc never produces or tests it.
     */
    public static final double NOVAL = -9.9999999E07;

    /**
     * Returns 0.0 for null or empty input. Example with cpx = 2: "10px+3*4" pushes vals [20, 3, 4]
     * and ops [+, *]. The first pass gives [20, 12] and the second gives 32. Throws
     * IllegalArgumentException on an unknown character, a unit other than px or pt, a leading *, /
     * or %, or a {name} missing from map.
     */
    public static double calc(char[] chars, double cpt, double cpx, Map<String, Double> map) {
        if (chars == null || chars.length == 0) {
            return 0.0;
        }
        // Operand and operator buffers are sized from the input length, since each operand after
        // the first needs its own operator character; vc and oc count the filled slots.
        double[] vals = new double[chars.length / 2 + 1];
        char[] ops = new char[chars.length / 2 + 1];
        int vc = 0;
        // pb gathers the current number's characters, including a leading sign, and sc gathers its
        // unit letters; both are parsed and cleared when an operator or the end is reached.
        StringBuilder pb = new StringBuilder(5);
        StringBuilder sc = new StringBuilder(5);
        // Set after a group or variable, whose value is already in vals, so the next operator must
        // not try to parse pb as an operand.
        boolean ignoreNextOp = false;
        int oc = 0;
        // When false the precedence pass is skipped and the additive pass walks all oc operators
        // directly.
        boolean hasMulOp = false;
        for (int i = 0; i < chars.length; ) {
            char c = chars[i];
            switch (c) {
                case ' ':
                    i++;
                    break;
                case '+':
                case '-':
                case '*':
                case '/':
                case '%': {// 下一个条件能进入的分支:
                    // 操作符
                    // 1. 上一个是括号或变量, 其值已压栈, 跳过数字压栈.
                    // 2. 上一个是数字, 将此操作符之前数字加入计算集中, 并完成该数字压栈
                    if (i == 0) {
                        if (c == '+' || c == '-') {
                            // Before a group or variable the sign reads as 0 + value or 0 - value.
                            if (i + 1 < chars.length && (chars[i + 1] == '(' || chars[i + 1] == '{')) {
                                vals[vc] = 0;
                                vc++;
                                ops[oc] = c;
                                oc++;
                                i++;
                                break;
                            }
                            // 开头的正负号属于数字本身
                            pb.append(c);
                            i++;
                            ignoreNextOp = false;
                            break;
                        }
                        // A leading *, / or % has no left operand.
                        throw new IllegalArgumentException();
                    }
                    if (!ignoreNextOp) {
                        // 开头不会有操作符，所以无需判断下标
                        if (sc.length() == 0) {
                            // Plain number: in "2*3", reaching '*' parses pb "2" into vals.
                            vals[vc] = Double.parseDouble(pb.toString());
                            vc++;
                        } else if (sc.length() == 2) {
                            // Unit letters scale the number, e.g. "5pt" with cpt = 1.5 pushes 7.5;
                            // any other two-letter combination of p, x and t, such as "tp",
                            // throws.
                            switch (sc.toString()) {
                                case "px":
                                    vals[vc] = Double.parseDouble(pb.toString()) * cpx;
                                    break;
                                case "pt":
                                    vals[vc] = Double.parseDouble(pb.toString()) * cpt;
                                    break;
                                default:
                                    throw new IllegalArgumentException("不合法的单位");
                            }
                            // Cleared so the next number starts without a unit.
                            sc.setLength(0);
                            vc++;
                        } else {
                            throw new IllegalArgumentException("不合法的单位");
                        }
                        pb.setLength(0);
                    }
                    ops[oc] = c;
                    oc++;
                    // Marks that the precedence pass is needed.
                    if (c == '/' || c == '*' || c == '%') {
                        hasMulOp = true;
                    }
                    i++;
                    ignoreNextOp = false;
                    break;
                }

                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                // '.' is kept with the digits so Double.parseDouble receives decimals such as
                // "1.25".
                case '.':
                    pb.append(c);
                    i++;
                    ignoreNextOp = false;
                    break;
                case '(': {
                    // Copies the characters inside the group into cs, tracking depth in breakCount
                    // so nested pairs stay inside. For "(1+(2))*3" the copy is "1+(2)", which
                    // recurses to 3. The closing ')' that matches depth zero is consumed here and
                    // never copied.
                    char[] cs = new char[chars.length];
                    i++;
                    int ci = 0;
                    int breakCount = 1;
                    boolean finish = false;
                    while (i < chars.length && !finish) {
                        char cx = chars[i];
                        switch (cx) {
                            case '(':
                                breakCount++;
                                cs[ci] = cx;
                                ci++;
                                break;
                            case ')': {
                                breakCount--;
                                if (breakCount == 0) {
                                    // The group's result becomes one operand, evaluated with the
                                    // same unit factors and variable map.
                                    vals[vc] = calc(Arrays.copyOf(cs, ci), cpt, cpx, map);
                                    finish = true;
                                    vc++;
                                } else {
                                    cs[ci] = cx;
                                    ci++;
                                }
                                break;
                            }
                            default:
                                cs[ci] = cx;
                                ci++;
                                break;
                        }
                        i++;
                    }
                    // The group's value is already pushed, so the following operator skips parsing
                    // pb.
                    ignoreNextOp = true;
                    break;
                }
                case ')':
                    i++;
                    ignoreNextOp = true;
                    break;
                // 变量
                case '{': {
                    // Characters up to '}' form the key looked up in map; map is only read when
                    // the expression contains braces.
                    char[] cs = new char[chars.length];
                    i++;
                    int ci = 0;
                    boolean finish = false;
                    while (i < chars.length && !finish) {
                        char cx = chars[i];
                        switch (cx) {
                            case '}': {
                                String k = new String(cs, 0, ci);
                                Double v = map.get(k);
                                if (v == null) {
                                    throw new IllegalArgumentException("[" + k + "] not found!");
                                }
                                vals[vc] = v;
                                vc++;
                                finish = true;
                                break;
                            }
                            default:
                                cs[ci] = cx;
                                ci++;
                                break;
                        }
                        i++;
                    }
                    ignoreNextOp = true;
                    break;
                }
                case '}':
                    i++;
                    break;
                // Unit letters go to sc, whatever their order, and are checked when the number is
                // flushed.
                case 'x':
                case 'p':
                case 't':
                    sc.append(c);
                    i++;
                    break;
                default:
                    throw new IllegalArgumentException();
            }
        }

        // Flushes the final number, which has no operator after it to trigger the push.
        if (pb.length() > 0) {
            if (sc.length() == 0) {
                vals[vc] = Double.parseDouble(pb.toString());
                vc++;
            } else if (sc.length() == 2) {
                switch (sc.toString()) {
                    case "pt":
                        vals[vc] = Double.parseDouble(pb.toString()) * cpt;
                        break;
                    case "px":
                        vals[vc] = Double.parseDouble(pb.toString()) * cpx;
                        break;
                    default:
                        throw new IllegalArgumentException("不合法的单位");
                }
                vc++;
            } else {
                throw new IllegalArgumentException("不合法的单位");
            }
        }

        // A single operand, as from "42" or "(1+2)", needs no operator passes.
        if (vc == 1) {
            return vals[0];
        }
        int vci = 0;
        // First pass: ops[j] sits between vals[j] and vals[j+1]. tmp accumulates *, / and % left
        // to right. Each + or - closes the current product into vals2 and keeps that operator in
        // ops2 for the second pass.
        if(hasMulOp) {
            double[] vals2 = new double[chars.length / 2 + 1];
            char[] ops2 = new char[chars.length / 2 + 1];
            double tmp = vals[0];
            for (int j = 0; j < oc; j++) {
                switch (ops[j]) {
                    case '/':
                        tmp = tmp / vals[j + 1];
                        break;
                    case '*':
                        tmp = tmp * vals[j + 1];
                        break;
                    case '%':
                        tmp = tmp % vals[j + 1];
                        break;
                    case '-':
                    case '+':
                        // 遇到加减操作符, 将当前乘除结果压栈
                        vals2[vci] = tmp;
                        ops2[vci] = ops[j];
                        vci++;
                        tmp = vals[j + 1];
                        break;
                }
            }
            // Stores the last open product, which no following + or - has closed.
            vals2[vci] = tmp;
            // No + or - was seen, so the whole expression was one product, e.g. "2*3*4" returns
            // 24.
            if(vci + 1 == 1) {
                return vals2[0];
            }
            vals = vals2;
            ops = ops2;
        } else {
            // Without *, / or % the operand and operator arrays are already in additive form.
            vci = oc;
        }
        // Second pass: applies + and - left to right over the remaining operands.
        double oval = vals[0];
        for (int j = 0; j < vci; j++) {
            switch (ops[j]) {
                case '-':
                    oval -= vals[j + 1];
                    break;
                case '+':
                    oval += vals[j + 1];
                    break;
            }
        }
        return oval;
    }

    /**
     * True when the array itself is null or any element compares equal to NOVAL after unboxing,
     * e.g. checkNoval(1.0, NOVAL) is true.
     */
    public static boolean checkNoval(Double ...ds) {
        if(ds == null) {
            return true;
        }
        for (Double d: ds) {
            if(d == NOVAL){
                return true;
            }
        }
        return false;
    }
}
